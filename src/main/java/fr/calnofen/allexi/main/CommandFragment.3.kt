package fr.calnofen.allexi.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.TouchableMapFragment
import fr.calnofen.allexi.utils.Variables

/**
 * Booking screen holding the map, the car type rows and the payment choices. It observes its own
 * lifecycle from attach until detach.
 */
class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private lateinit var mToolbar: Toolbar
    private var mTypeBreak: View? = null
    private var mTypeBreakImage: ImageView? = null
    private var mTypeBreakText: TextView? = null
    private var mTypeBreakView: View? = null
    private var mTypeBreakCheck: ImageView? = null

    private var mTypePmr: View? = null
    private var mTypePmrImage: ImageView? = null
    private var mTypePmrText: TextView? = null
    private var mTypePmrView: View? = null
    private var mTypePmrCheck: ImageView? = null

    private var mTypeMonospace: View? = null
    private var mTypeMonospaceImage: ImageView? = null
    private var mTypeMonospaceText: TextView? = null
    private var mTypeMonospaceView: View? = null
    private var mTypeMonospaceCheck: ImageView? = null

    private var mTypeVan: View? = null
    private var mTypeVanImage: ImageView? = null
    private var mTypeVanText: TextView? = null
    private var mTypeVanView: View? = null
    private var mTypeVanCheck: ImageView? = null


    private var mFab: FloatingActionButton? = null
    private var mSearchbar: Searchbar? = null

    private var mTextOrderButton: TextView? = null
    private var mTextOrderButtonDesc: TextView? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient


    private var mTypeBerline: View? = null
    private var mTypeBerlineImage: ImageView? = null
    private var mTypeBerlineText: TextView? = null
    private var mTypeBerlineView:View? = null
    private var mTypeBerlineCheck: ImageView? = null

    private var mLibelle: TextView? = null
    private var mOrderingState: Int = 0

    /**
     * Registered in a property initializer because result launchers must be registered before the
     * fragment is created. Only RESULT_OK goes on to the address check; a cancel or any other code
     * counts as a booking error.
     */
    var duplicateResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                checkTripAddress()
            } else {
                bookingErrorHappend()
            }
        }

    private var placesClient: PlacesClient? = null
    private var mapFragment: TouchableMapFragment? = null


    private var mPaymentMethod: View? = null
    private var mPaymentMethodImage: ImageView? = null

    private var mPaymentEspeces: View? = null
    private var mPaymentEspecesImage: ImageView? = null
    private var mPaymentEspecesText: TextView? = null

    private var mPaymentCbOnBoard: View? = null
    private var mPaymentCbOnBoardImage: ImageView? = null
    private var mPaymentCbOnBoardText: TextView? = null

    private var mPaymentAmex: View? = null
    private var mPaymentAmexImage: ImageView? = null
    private var mPaymentAmexText: TextView? = null

    private var mPaymentMethodCCImage: ImageView? = null

    private var mPaymentMethodEnCompte: View? = null
    private var mPaymentMethodEnCompteImage: ImageView? = null
    private var mPaymentMethodEnCompteText: TextView? = null

    private var mPaymentAddressImage: ImageView? = null

    private var mPaymentHeaderImage: ImageView? = null

    private var mDestinationView: View? = null

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    private var mHeaderPassengersText: TextView? = null

    private var mResultReceiver : AddressResultReceiver? = null
    private var noCoverage: TextView? = null

    companion object {

        /**
         * Companion fields are shared by every instance and outlive any one view. A newer view or
         * attach overwrites them.
         */
        private var PANEL_CURRENT_PHASE: Int = 0

        private var mFragment: CommandFragment? = null

        private var mPaymentHeaderText: TextView? = null

        private var mPaymentMethodText: TextView? = null

        private var mPaymentMethodCC: View? = null
        private var mPaymentMethodCCText: TextView? = null

        private var mPaymentAddress: View? = null
        private var mPaymentAddressText: TextView? = null

        @SuppressLint("StaticFieldLeak")
        private var mDate: TextView? = null
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the removeObserver call in onDetach, so the fragment never observes itself
        // twice across re-attaches.
        this.lifecycle.addObserver(this)
        // The last attached instance wins; a detached instance is not cleared here.
        mFragment = this

        // Without a Geocoder backend the user is only warned with a toast. The screen still loads.
        if (!Geocoder.isPresent()) {
            Toast.makeText(Variables.BASE_ACTIVITY, R.string.no_geocoder_available, Toast.LENGTH_LONG).show()
        }
    }


    override fun onDetach() {
        super.onDetach()
        this.lifecycle.removeObserver(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_command, container, false)
        placesClient = BaseActivity.placesClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        mapFragment = childFragmentManager.findFragmentById(R.id.map) as TouchableMapFragment?
        mapFragment?.onCreate(savedInstanceState)
        mapFragment?.onResume()

        // The renderer is requested before getMapAsync, since the Maps SDK applies the renderer
        // choice only to maps created after initialize. Any failure is printed and swallowed, so
        // the map is still requested below.
        try {
            MapsInitializer.initialize(requireActivity().applicationContext,
                MapsInitializer.Renderer.LATEST, this)
        }  catch (exception: Throwable) {
            exception.printStackTrace()
        }

        mapFragment?.getMapAsync(this)

        // Main-looper handler, so the address receiver delivers its results on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        mResultReceiver = AddressResultReceiver(handler)


        // Falls back to 0 when "app_state" has never been stored.
        mOrderingState = BaseActivity.mPreferences.getInt("app_state", 0)

        setAddressView(root)

        mToolbar = Toolbar(this, root.findViewById(R.id.toolbar))
        mDate = root.findViewById(R.id.date)
        mLibelle = root.findViewById(R.id.libelle)
        mTextOrderButton = root.findViewById(R.id.text_commander_now)
        mTextOrderButtonDesc = root.findViewById(R.id.text_commander_now_desc)

        mTypeBerline = root.findViewById(R.id.car_type_berline)
        // Every car type row reuses the same child ids, so they are looked up inside the row view
        // and not from root.
        mTypeBerlineView = mTypeBerline?.findViewById(R.id.car_type)
        mTypeBerlineImage = mTypeBerline?.findViewById(R.id.car_type_img)
        mTypeBerlineText = mTypeBerline?.findViewById(R.id.car_type_txt)
        mTypeBerlineCheck = mTypeBerline?.findViewById(R.id.car_type_check)
        mTypeBerlineImage?.setImageResource(R.drawable.ic_type_berline)
        mTypeBerlineText?.setText(R.string.car_type_berline)
        mTypeBerline?.setOnClickListener {
        }

        mTypeBreak = root.findViewById(R.id.car_type_break)
        mTypeBreakView = mTypeBreak?.findViewById(R.id.car_type)
        mTypeBreakImage = mTypeBreak?.findViewById(R.id.car_type_img)
        mTypeBreakText = mTypeBreak?.findViewById(R.id.car_type_txt)
        mTypeBreakCheck = mTypeBreak?.findViewById(R.id.car_type_check)
        mTypeBreak?.setOnClickListener {
        }
        mTypeBreakImage?.setImageResource(R.drawable.ic_type_break)
        mTypeBreakText?.setText(R.string.car_type_break)


        mTypeMonospace = root.findViewById(R.id.car_type_monospace)
        mTypeMonospaceView = mTypeMonospace?.findViewById(R.id.car_type)
        mTypeMonospaceImage = mTypeMonospace?.findViewById(R.id.car_type_img)
        mTypeMonospaceText = mTypeMonospace?.findViewById(R.id.car_type_txt)
        mTypeMonospaceCheck = mTypeMonospace?.findViewById(R.id.car_type_check)
        mTypeMonospace?.setOnClickListener {
        }
        mTypeMonospaceImage?.setImageResource(R.drawable.ic_type_mono)
        mTypeMonospaceText?.setText(R.string.car_type_mpv)

        mTypeVan = root.findViewById(R.id.car_type_van)
        mTypeVanView = mTypeVan?.findViewById(R.id.car_type)
        mTypeVanImage = mTypeVan?.findViewById(R.id.car_type_img)
        mTypeVanText = mTypeVan?.findViewById(R.id.car_type_txt)
        mTypeVanCheck = mTypeVan?.findViewById(R.id.car_type_check)
        mTypeVan?.setOnClickListener {
        }
        mTypeVanImage?.setImageResource(R.drawable.ic_type_van)
        mTypeVanText?.setText(R.string.car_type_van)

        mTypePmr = root.findViewById(R.id.car_type_pmr)
        mTypePmrView = mTypePmr?.findViewById(R.id.car_type)
        mTypePmrImage = mTypePmr?.findViewById(R.id.car_type_img)
        mTypePmrText = mTypePmr?.findViewById(R.id.car_type_txt)
        mTypePmrCheck = mTypePmr?.findViewById(R.id.car_type_check)
        mTypePmr?.setOnClickListener {
        }
        mTypePmrImage?.setImageResource(R.drawable.ic_type_pmr)
        mTypePmrText?.setText(R.string.car_type_pmr)

        mPaymentMethod = root.findViewById(R.id.payment_method)
        mPaymentMethod?.setOnClickListener { showPaymentMethods() }
        mPaymentMethodImage = root.findViewById(R.id.payment_method_image)
        mPaymentMethodText = root.findViewById(R.id.payment_method_text)

        mPaymentEspeces = root.findViewById(R.id.payment_especes)
        // Each payment row opens the payment addresses first, then stores its own payment mode in
        // Command.
        mPaymentEspeces?.setOnClickListener {
            showPaymentAddresses()
            Command.setPaymentMode(PAYMENT_ESPECES)
        }
        mPaymentEspecesImage = root.findViewById(R.id.payment_especes_image)
        mPaymentEspecesText = root.findViewById(R.id.payment_especes_text)

        mPaymentCbOnBoard = root.findViewById(R.id.payment_cb_onboard)
        mPaymentCbOnBoard?.setOnClickListener {
            showPaymentAddresses()
            Command.setPaymentMode(PAYMENT_CB)
        }
        mPaymentCbOnBoardImage = root.findViewById(R.id.payment_cb_onboard_image)
        mPaymentCbOnBoardText = root.findViewById(R.id.payment_cb_onboard_text)

        mPaymentAmex = root.findViewById(R.id.payment_amex)
        mPaymentAmex?.setOnClickListener {
            showPaymentAddresses()
            Command.setPaymentMode(PAYMENT_AMEX)
        }
        mPaymentAmexImage = root.findViewById(R.id.payment_amex_image)
        mPaymentAmexText = root.findViewById(R.id.payment_amex_text)

        mPaymentMethodCC = root.findViewById(R.id.payment_method_cc)
        mPaymentMethodCC?.setOnClickListener {
            showPaymentAddresses()
            Command.setPaymentMode(PAYMENT_CC)
        }
        mPaymentMethodCCImage = root.findViewById(R.id.payment_method_cc_image)
        mPaymentMethodCCText = root.findViewById(R.id.payment_method_cc_text)

        mPaymentMethodEnCompte = root.findViewById(R.id.payment_method_en_compte)
        mPaymentMethodEnCompte?.setOnClickListener {
            showPaymentAddresses()
            Command.setPaymentMode(PAYMENT_ACCOUNT)
        }
        mPaymentMethodEnCompteImage = root.findViewById(R.id.payment_method_en_compte_image)
        mPaymentMethodEnCompteText = root.findViewById(R.id.payment_method_en_compte_text)

        mPaymentAddress = root.findViewById(R.id.payment_addresses)
        mPaymentAddressText = root.findViewById(R.id.payment_addresses_text)
        mPaymentAddressImage = root.findViewById(R.id.payment_addresses_image)

        // The header text lands in a companion field, so it outlives this view.
        mPaymentHeaderText = root.findViewById(R.id.header_payment_text)
        mPaymentHeaderImage = root.findViewById(R.id.header_payment_image)

        mHeaderPassengersText = root.findViewById(R.id.header_passengers_text)

        mFab = root.findViewById(R.id.fab)

        // The FAB starts visible every time the view is created.
        mFab?.let { setFabVisible(it, true) }
        // The search bar views belong to the activity layout, not to root. They are resolved
        // through Variables.BASE_ACTIVITY, which must already hold an inflated activity.
        mDestinationView = Variables.BASE_ACTIVITY.findViewById(R.id.search_bar_expanded)

        mSearchbar = Searchbar(this, Variables.BASE_ACTIVITY.findViewById(R.id.search_bar))
        // A null lookup fails the non-null `as TextView` or `as ProgressBar` cast and throws, so
        // these ids must exist in the activity layout.
        mSearchbar?.setAdresses(Variables.BASE_ACTIVITY.findViewById<View>(R.id.depart) as TextView, Variables.BASE_ACTIVITY.findViewById<View>(R.id.arrivee) as TextView)
        mSearchbar?.setProgresses(Variables.BASE_ACTIVITY.findViewById<View>(R.id.progress_start) as ProgressBar, Variables.BASE_ACTIVITY.findViewById<View>(R.id.progress_end) as ProgressBar)
        noCoverage = root.findViewById(R.id.text_no_coverage)
        // The no-coverage message is formatted with the app name as its argument.
        noCoverage?.text = getString(R.string.no_coverage, getString(R.string.app_name))

        return root
    }

    /**
     * Runs when a destination place is chosen. It updates the search bar and the end marker first.
     * The price is recomputed only once PANEL_CURRENT_PHASE has left 0. The camera then recentres
     * without moving to the user's position.
     */
    private var listenerTo: (PlaceModel) -> Unit = { place ->
        mSearchbar?.setEndPlace(place)
        setEndMarker(place, true)

        if (PANEL_CURRENT_PHASE != 0)
            showPrice(compute = true)

        newCameraCenter(runUserPosition = false)
    }
}
