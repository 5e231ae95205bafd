/*
 * Runs the map-based taxi ordering screen: a sliding bottom panel whose layout follows the static
 * PANEL_CURRENT_PHASE, a crosshair or start and end markers on the map, payment and vehicle
 * options fed by a specifics request, and the display of a pending trip. setPanelPhase switches
 * views, map gestures, radar thread and panel listener for each phase. mOrderingState, saved as
 * "app_state" beside "current_trip" in BaseActivity.mPreferences, records how far an order has
 * gone. An order passes tripPreCheck, tripCheck, the duplicate check, TripPreCheck and
 * resquestTrip before processTrip, and taxi progress comes back through taxiFound and
 * updateTaxiPos.
 */
package fr.calnofen.allexi.main

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.ResultReceiver
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.welremex.tessa.demo.databinding.DialogBookingCreatedBinding
import fr.alloangerstaxi.android.R
import fr.alloangerstaxi.android.R as AppR
import fr.calnofen.allexi.adapter.EditableConstraintAdapter
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.command.RadarMessage
import fr.calnofen.allexi.command.ValidCbMessage
import fr.calnofen.allexi.components.SearchPoi
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.components.TripPreCheck
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.main.dialog.DuplicateTripDialog
import fr.calnofen.allexi.main.dialog.ToastErrorDialog
import fr.calnofen.allexi.main.search.SearchViewPager
import fr.calnofen.allexi.model.AddressModel
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.model.Booking
import fr.calnofen.allexi.model.BookingCB
import fr.calnofen.allexi.model.BookingRequest
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.model.CurrentTripModel
import fr.calnofen.allexi.model.EstimatePriceRequest
import fr.calnofen.allexi.model.Informations
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Profile
import fr.calnofen.allexi.model.Settings
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.Taxi
import fr.calnofen.allexi.model.TaxiModel
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.network.AvailableRequest
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.TokenFcmRequest
import fr.calnofen.allexi.network.TokenRequest
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.threads.CheckCommingTripsStateThread
import fr.calnofen.allexi.threads.RadarThread
import fr.calnofen.allexi.utils.CalendarModel
import fr.calnofen.allexi.utils.CreditCardUtils
import fr.calnofen.allexi.utils.FetchAddressIntentService
import fr.calnofen.allexi.utils.GeocodingConstants
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.ThemeUtils
import fr.calnofen.allexi.utils.TimeUtils
import fr.calnofen.allexi.utils.TouchableMapFragment
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Utils.logd
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Utils.longToCbExpStrDate
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.Variables.BASE_ACTIVITY
import fr.calnofen.allexi.utils.convertDpToPx
import fr.calnofen.allexi.utils.getDouble
import fr.calnofen.allexi.utils.putDouble
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as a lifecycle observer in onAttach and removes itself in onDetach. The map
 * calls onMapsSdkInitialized after MapsInitializer.initialize in onCreateView, and onMapReady once
 * getMapAsync has a map. Until then mMap is null, so the many mMap?. calls do nothing. The mMap!!
 * calls in startIntentService, setMapStateListener and requestRadar need the map to be ready.
 */
class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    /**
     * Holds state shared by every instance and read from other classes: the current panel phase,
     * the search flags, the start and end markers, the reservation time and the payment views.
     * These fields are static, so they keep their values when the fragment is recreated, and a new
     * instance starts from whatever the previous one left.
     */
    companion object {
        private const val TAG = "CommandFragment"

        private var mFragment: CommandFragment? = null

        /**
         * Returns the fragment last stored in mFragment and creates a bare one only when none
         * exists. onAttach overwrites mFragment, so after a recreation this returns the newest
         * attached instance. One created here has no view until it is attached, and its
         * requireView() calls throw until then.
         */
        fun getInstance(): CommandFragment {
            if (mFragment == null) {
                mFragment = CommandFragment()
            }

            return mFragment!!
        }

        /**
         * Exposed under the JVM name instance, so Java callers can write
         * CommandFragment.instance() and reach the same object as getInstance().
         */
        val instance: CommandFragment
            @JvmName("instance") get() = getInstance()

        /**
         * Request code handed to startResolutionForResult in checkGPS. The result of the location
         * settings dialog is delivered to the activity under this code, not to this fragment.
         */
        const val REQUEST_CHECK_SETTINGS = 1000

        /**
         * True between onResume and onPause, so other classes can tell whether this screen is in
         * front.
         */
        @JvmField
        var IN_MAIN_APP = false
        /**
         * Current layout phase. setPanelPhase writes it, and so do errorHappend,
         * bookingErrorHappend, followTrip and setFoundTaxi, which change the value without
         * rebuilding the layout. Other classes read it through the accessors below.
         */
        @JvmField
        var PANEL_CURRENT_PHASE = PANEL_PHASE_ACTIONS
        /**
         * setPanelPhase builds the crosshair map for 0, the immediate order for 1, the reservation
         * for 2, the taxi search for 3 and the found taxi for 4. ON_BOARD and PANEL_PHASE_CHECK
         * are only stored in mOrderingState and are never passed to setPanelPhase in this file.
         */
        const val PANEL_PHASE_ACTIONS = 0
        const val PANEL_PHASE_COMMANDE = 1
        const val PANEL_PHASE_RESA = 2
        const val PANEL_PHASE_SEARCHING_TAXI = 3
        const val PANEL_PHASE_FOUND_TAXI = 4
        const val ON_BOARD = 5 //phase du taxi fayot!
        const val PANEL_PHASE_CHECK = 6
        /**
         * PANEL_PHASE_ORDER_NOW shares the value 1 with PANEL_PHASE_COMMANDE, and
         * PANEL_PHASE_ORDER_LATER shares 2 with PANEL_PHASE_RESA.
         * setPanelPhase(PANEL_PHASE_ORDER_NOW) therefore runs the immediate order branch, and
         * setPanelPhase(PANEL_PHASE_ORDER_LATER) runs the reservation branch.
         */
        const val PANEL_PHASE_ORDER_NOW = 1
        private const val PANEL_PHASE_ORDER_LATER = 2
        /**
         * Half width, in minutes, of the window used to find duplicate bookings. A booking at
         * 14:00 is compared with trips between 13:30 and 14:30, and requestDuplicateTripsCheck
         * asks the server for new trips from 13:30 onwards.
         */
        private const val MINUTE_RANGE_DUPLICATE = 30
        // Moyens de paiement choisis dans le panneau (codes de Variables.SPE.ID.PAYMENT)
        const val PAYMENT_ACCOUNT = Variables.SPE.ID.PAYMENT.EN_COMPTE
        /**
         * These aliases are compile-time constants, so they can serve as when branch labels in
         * selectDefaultPayment, checkSelectedPayment, changeHeaderPaymentInfos and resquestTrip.
         * There they are compared with selectedPaymentMethod and the stored "paiement_method"
         * value.
         */
        const val PAYMENT_AMEX = Variables.SPE.ID.PAYMENT.AMERICAN_EXPRESS
        const val PAYMENT_CB = Variables.SPE.ID.PAYMENT.CB
        const val PAYMENT_ESPECES = Variables.SPE.ID.PAYMENT.ESPECES
        const val PAYMENT_CC = Variables.SPE.ID.PAYMENT.CB_IN_APP
        /**
         * Bound to the main looper, so runOnUI always defers the runnable to a later main-thread
         * turn, even when called from the main thread. backToDefaultPhase relies on this: its
         * setPanelPhase runs only after the caller has returned.
         */
        private var UIHandler: Handler = Handler(Looper.getMainLooper())
        /**
         * Set by setSearchAddress while the address search overlay is open.
         */
        @JvmField
        var IS_SEARCHING_ADDRESS = false
        /**
         * Chooses which search bar field a search fills: true means the start field, false the
         * destination. setProgressVisible and closeAddressSearch branch on it.
         */
        @JvmField
        var IS_SEARCHING_FROM = false

        //**********************************************************************************************
        // Variables marker from to
        //**********************************************************************************************
        internal var mStartMarker: Marker? = null
        /**
         * Destination marker. In the crosshair phase it is kept but hidden with alpha 0, and
         * setPanelPhase(PANEL_PHASE_ACTIONS) removes it. Whether it exists decides if entering an
         * order phase or changing the reservation date asks for a price.
         */
        internal var mEndMarker: Marker? = null

        /**
         * Date label of the reservation header. onCreateView sets it, and setPanelPhase,
         * setDataFromTripModel and changeResaDate refresh it.
         */
        @SuppressLint("StaticFieldLeak")
        private var mDate: TextView? = null

        //**********************************************************************************************
        // Resa Views
        //**********************************************************************************************
        private var mDateTime: Long = 0
        /**
         * Built by resquestTrip for a reservation and offered to the calendar from the
         * confirmation dialog in processTrip.
         */
        private var mCalendarModel: CalendarModel? = null

        /**
         * Billing address last picked in the address popup; the same choice is also stored by id
         * under the "address" preference.
         */
        private var mAddressSelected: AddressModel? = null
        /**
         * Card chosen for in-app payment. selectPaiementCbInApp in automatic mode sets it to the
         * preferred or only card. changeHeaderPaymentInfos displays it, and resquestTrip sends its
         * id when the in-app card mode is selected.
         */
        private var mCCSelected: Card? = null

        /**
         * Rows and labels of the payment section, static like the other panel state; onCreateView
         * fills them from the inflated layout.
         */
        private var mPaymentMethodCC: View? = null
        private var mPaymentAddress: View? = null

        //Header de paiement et mise à jour des données dans l'interface
        private var mPaymentHeaderText: TextView? = null
        private var mPaymentMethodText: TextView? = null
        private var mPaymentMethodCCText: TextView? = null
        private var mPaymentAddressText: TextView? = null

        fun getPANEL_CURRENT_PHASE(): Int {
            return PANEL_CURRENT_PHASE
        }

        fun setPANEL_CURRENT_PHASE(PANEL_CURRENT_PHASE: Int) {
            CommandFragment.PANEL_CURRENT_PHASE = PANEL_CURRENT_PHASE
        }

        fun getIS_SEARCHING_ADDRESS(): Boolean {
            return IS_SEARCHING_ADDRESS
        }

        fun setIS_SEARCHING_ADDRESS(IS_SEARCHING_ADDRESS: Boolean) {
            CommandFragment.IS_SEARCHING_ADDRESS = IS_SEARCHING_ADDRESS
        }

        fun getIS_SEARCHING_FROM(): Boolean {
            return IS_SEARCHING_FROM
        }

        fun setIS_SEARCHING_FROM(IS_SEARCHING_FROM: Boolean) {
            CommandFragment.IS_SEARCHING_FROM = IS_SEARCHING_FROM
        }

        fun getMDate(): TextView? {
            return mDate
        }

        fun setMDate(mDate: TextView?) {
            CommandFragment.mDate = mDate
        }

        fun getMDateTime(): Long {
            return mDateTime
        }

        fun setMDateTime(mDateTime: Long) {
            CommandFragment.mDateTime = mDateTime
        }

        fun getIN_MAIN_APP(): Boolean {
            return IN_MAIN_APP
        }

        fun setIN_MAIN_APP(IN_MAIN_APP: Boolean) {
            CommandFragment.IN_MAIN_APP = IN_MAIN_APP
        }

        /**
         * Posts the runnable to the main looper; it runs after the current main-thread work and
         * never inline.
         */
        fun runOnUI(runnable: Runnable) {
            UIHandler.post(runnable)
        }

        /**
         * Change card as default in server
         */
        private fun changeDefaultCard(
            item: Card?,
            showToast: Boolean = false
        ) {

            // A missing card, or one already marked preferred, sends no request, so choosing the
            // current default card changes nothing on the server.
            if (item == null)
                return

            if (item.preferredCard == true)
                return

            // The path joins the cards endpoint, "/", the card id and the preferred suffix; a card
            // with id 42 gives the cards endpoint, then "/42", then the preferred endpoint.
            val path =
                URL.CARDS.endpoint + "/" + item.id + URL.AKOSCB_PREFERRED.endpoint
            val request = Network.Builder.post(
                path
            )
                .setTag(UrlTag.AKOSCB_CHANGE_DEFAULT_CARD)

                .addHeaders(
                    "Authorization",
                    "Basic " + Network.getAuthStr()
                )

            val call = Network.request(request)

            // CardChangeListener receives the response together with showToast as given.
            call.getAsOkHttpResponse(CardChangeListener(showToast))
        }

        /**
         * Lifts the toolbar title 16 dp at once, then fades it in over 300 ms after a 150 ms delay
         * while it slides back to 0. In the same end action it shows libelle_found sliding to 0
         * when a taxi is found, and otherwise mLibelle sliding to 25 dp.
         */
        private fun animateToolbarTitle(mFragment: CommandFragment) {
            mFragment.mToolbar?.setTitle(mFragment.getString(R.string.toolbar_action3))

            mFragment.mToolbar?.title?.animate()!!.y(Utils.convertDpToPixel(-16, Variables.BASE_ACTIVITY)
                .toFloat())
                .setDuration(0).setStartDelay(0).withEndAction {
                    mFragment.mToolbar?.title?.animate()!!.setStartDelay(150).alpha(1f).y(
                        0f
                    ).setDuration(300).setInterpolator(
                        BaseActivity.interpolatorOut
                    ).start()
                    if (mFragment.mTaxiFound) {
                        mFragment.requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found)
                            ?.visibility = View.VISIBLE
                        mFragment.requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found)
                            ?.animate()!!.y(Utils.convertDpToPixel(0, Variables.BASE_ACTIVITY)
                            .toFloat()).setDuration(300).setInterpolator(
                                BaseActivity.interpolatorIn
                            ).start()
                    } else {
                        mFragment.mLibelle?.visibility = View.VISIBLE
                        mFragment.mLibelle!!.animate()!!.y(Utils.convertDpToPixel(25, Variables.BASE_ACTIVITY)
                            .toFloat()).setDuration(300)
                            .setInterpolator(
                                BaseActivity.interpolatorIn
                            ).start()
                    }
                }.start()
        }
    }

    /**
     * Local database opened in onViewCreated. Favourites, the current trip and bookings are
     * written through it, and every use before then is null-safe.
     */
    internal var mDatabase: SqlDatabase? = null
    /**
     * Price identifier sent with the booking when set. reinitTripInterface clears it when the
     * panel returns to the crosshair phase.
     */
    internal var priceId: String? = null


    //**********************************************************************************************
    // Variables commande
    //**********************************************************************************************
    private val mTaxis = ArrayList<Taxi>()
    /**
     * The assigned taxi followed by updateTaxiPos, kept apart from the radar list.
     * removeTaxiAndBackToDefaultPhase removes its marker and clears it.
     */
    private var mTaxiMarker: Taxi? = null

    //**********************************************************************************************
    // Variables commande
    //**********************************************************************************************
    var mLibelle: TextView? = null
    // The map touches :
    // disable when order is in progress.
    var mIsMapTouchEnabled = true
    /**
     * Created in onCreateView. animateCamera reads lastLocation from it, so checkGPS must not run
     * before onCreateView.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Gate for putRadarMarkers. It is true in the crosshair phase and false in the order phases
     * and while a trip is pending, so late radar responses do not draw taxis over an order.
     */
    private var mHaveToRequestRadar = true

    /**
     * Latest text of the address field. It is updated on each change and searched again when Enter
     * is pressed or when the search overlay is created.
     */
    private var mAddressText: String? = null
    internal var lastCoverageState = true
    /**
     * Receiver for reverse geocoding results, created on the main looper in onCreateView and
     * attached to every FetchAddressIntentService job.
     */
    internal var mResultReceiver: AddressResultReceiver? = null


    //**********************************************************************************************
    // Android Views
    //**********************************************************************************************
    private var mDestinationView: View? = null
    /**
     * Set while the taxi panel is anchored. newCameraCenter then pads the bottom by 42% of the
     * screen height instead of by the panel height.
     */
    private var mSlidingUpPanelAnchored = false
    /**
     * Set when a panel expands, so the collapse handler recenters the camera only after a full
     * expand and not on other collapses.
     */
    private var mSlidingUpPanelWasExpanded = false


    //**********************************************************************************************
    // Callbacks
    //**********************************************************************************************
    private var mIsAnUpdate = false
    /**
     * Id of the edited booking, taken from the trip model. It is used both in the PUT path and as
     * the id inside the request body.
     */
    private var mUpdateId: String? = null


    //**********************************************************************************************
    // Adresse Widget
    //**********************************************************************************************
    var mAddressEditText: EditText? = null


    //**********************************************************************************************
    // Placesearch
    //**********************************************************************************************
    private val listenerFrom = ListenerAddFromPos { model: PlaceModel -> onStartPlaceChosen(model) }

    /**
     * Each listener is built once per instance. The To listener forwards the picked PlaceModel to
     * onEndPlaceChosen and the From listener to onStartPlaceChosen, so the two ends of the trip
     * are filled through separate paths.
     */
    private val listenerTo = ListenerAddFromPos { model: PlaceModel -> onEndPlaceChosen(model) }

    //**********************************************************************************************
    // Places SDK
    //**********************************************************************************************
    private var placesClient: PlacesClient? = null
    private var mapFragment: TouchableMapFragment? = null
    /**
     * Null until onMapReady; most map calls are null-safe, so map work attempted before then is
     * skipped silently.
     */
    var mMap: GoogleMap? = null
    /**
     * Set when the start place comes from a search result, and cleared when the camera is moved to
     * the device location.
     */
    internal var isFromSearch = false

    //**********************************************************************************************
    // variables booleennes
    //**********************************************************************************************
    private var mTaxiFound = false


    /**
     * How far the current order has gone, saved under "app_state" at each change. The now button
     * reads it to reopen a pending trip instead of starting a new order. The crosshair phase keeps
     * "current_trip" only while it holds the searching, found or on-board value.
     */
    var mOrderingState: Int = 0

    // spe
    private var specifPassengers: Spe.Value? = null
    private var specifVehicle: Spe.Value? = null

    //**********************************************************************************************
    // Payment
    //**********************************************************************************************
    var selectedPaymentMethod: Int? = null

    //Views from payement
    private var paymentInAccountActivated = false
    private var mPaymentCbOnBoard: View? = null
    private var mPaymentCbOnBoardImage: ImageView? = null
    private var mPaymentCbOnBoardText: TextView? = null
    private var mPaymentEspeces: View? = null
    private var mPaymentEspecesImage: ImageView? = null
    private var mPaymentEspecesText: TextView? = null
    private var mPaymentAmex: View? = null
    private var mPaymentAmexImage: ImageView? = null
    private var mPaymentAmexText: TextView? = null
    private var mPaymentMethod: View? = null
    private var mPaymentMethodImage: ImageView? = null
    private var mPaymentMethodCCImage: ImageView? = null
    private var mPaymentAddressImage: ImageView? = null

    private var mPaymentMethodEnCompte: View? = null
    private var mPaymentMethodEnCompteImage: ImageView? = null
    private var mPaymentMethodEnCompteText: TextView? = null

    //Presentations views only at title
    var mTextOrderButton: TextView? = null
    var mTextOrderButtonDesc: TextView? = null

    /**
     * Toolbar wrapper built on the fragment's toolbar view; onDestroy clears it.
     */
    private var mToolbar: Toolbar? = null
    private var mFab: FloatingActionButton? = null

    //Selection type de vehicule
    private var mTypeBerline: View? = null
    private var mTypeBerlineImage: ImageView? = null
    private var mTypeBerlineText: TextView? = null
    private var mTypeBerlineView: View? = null
    private var mTypeBerlineCheck: ImageView? = null

    private var mTypeBreak: View? = null
    private var mTypeBreakImage: ImageView? = null
    private var mTypeBreakText: TextView? = null
    private var mTypeBreakView: View? = null
    private var mTypeBreakCheck: ImageView? = null

    private var mTypeVan: View? = null
    private var mTypeVanImage: ImageView? = null
    private var mTypeVanText: TextView? = null
    private var mTypeVanView: View? = null
    private var mTypeVanCheck: ImageView? = null

    private var mTypeMonospace: View? = null
    private var mTypeMonospaceImage: ImageView? = null
    private var mTypeMonospaceText: TextView? = null
    private var mTypeMonospaceView: View? = null
    private var mTypeMonospaceCheck: ImageView? = null

    private var mTypePmr: View? = null
    private var mTypePmrImage: ImageView? = null
    private var mTypePmrText: TextView? = null
    private var mTypePmrView: View? = null
    private var mTypePmrCheck: ImageView? = null

    private var noCoverage: TextView? = null

    /**
     * Wraps the search bar of the activity layout and holds the start and end places read by the
     * order checks. onDestroy clears it.
     */
    var mSearchbar: Searchbar? = null

    //Widget visibility and addresses
    private var searchViewPager: SearchViewPager? = null


    private var mPaymentHeaderImage: ImageView? = null

    private var mHeaderPassengersText: TextView? = null

    //**********************************************************************************************
    // Analytics
    //**********************************************************************************************
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    //**********************************************************************************************
    // Flow control
    //**********************************************************************************************
    var duplicateResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                checkTripAddress()
            } else {
                bookingErrorHappend()
            }
        }

    //**********************************************************************************************
    // CRM
    //**********************************************************************************************
    private var preAuthResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val validCbMessage = ValidCbMessage()
            validCbMessage.hubId = result.data?.getStringExtra(Variables.AKOSCB.PREAUTH.HUB_ID)
            Variables.BASE_ACTIVITY.checkValidCbMgr.fromThreadCommands.add(Command(CommandType.CtRequestValidCb, validCbMessage))
        }
    }

    /**
     * Listener for the order panel, installed by the order phases and by bookingErrorHappend. The
     * slide offset falls into one of three bands. Above 0.7 the toolbar shows and the options
     * expand. Between 0.5 and 0.7 the toolbar and search bar are hidden. Below 0.5 the search bar
     * returns and the options fold. The visibility checks make each switch happen once per
     * crossing.
     */
    private val mPanelListener = object : SlidingUpPanelLayout.PanelSlideListener {
        override fun onPanelSlide(panel: View, slideOffset: Float) {
            // The sub options arrow turns with the panel
            val iAlpha = 180 * slideOffset
            requireView().findViewById<ImageView>(R.id.sub_options_icon)?.rotation =
                -iAlpha
            if (slideOffset > 0.7) {
                if (mToolbar?.isVisible() == false) {
                    mToolbar?.setVisible()
                    requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(
                        0,
                        0
                    )
                    showSubOptions()
                }
            } else if (slideOffset > 0.5) {
                if (mSearchbar?.isVisible ?: false) {
                    mSearchbar?.setHidden()
                }
                if (mToolbar?.isVisible() ?: false) {
                    mToolbar?.setHidden()
                }
            } else {
                if (mSearchbar?.isVisible == false) {
                    mSearchbar?.setVisible()
                    requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(
                        0,
                        0
                    )
                    hideSubOptions()
                }
            }
        }

        // Remembered so that the next collapse recenters the camera.
        override fun onPanelExpanded(panel: View) {
            mSlidingUpPanelWasExpanded = true
        }

        // Recenters only when the panel had been fully expanded, then resets the flag. In the
        // order phases the scroll view also goes back to the top.
        override fun onPanelCollapsed(panel: View) {
            if (mSlidingUpPanelWasExpanded) {
                mSlidingUpPanelWasExpanded = false
                newCameraCenter()
                if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE || PANEL_CURRENT_PHASE == PANEL_PHASE_RESA) {
                    requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(
                        0,
                        0
                    )
                    newCameraCenter()
                }
            }
        }

        override fun onPanelAnchored(panel: View) {
        }

        override fun onPanelShownExecuted(view: View, interpolator: Interpolator, i: Int) {}

        override fun onPanelHiddenExecuted(view: View, interpolator: Interpolator, i: Int) {}

        override fun onPanelLayout(view: View, panelState: SlidingUpPanelLayout.PanelState) {
        }

        override fun onPanelHidden(view: View) {
        }

        override fun onPanelCollapsedStateY(view: View, y: Boolean) {

        }

        // y true means the panel reached the expanded position, so the card becomes square and
        // edge to edge. Otherwise the card gets back 8 dp margins, a corner radius of 10 and an
        // elevation of 8.
        override fun onPanelExpandedStateY(view: View, y: Boolean) {

            if (y) {
                // Expanded
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.radius = 0f
                ((requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.layoutParams as ViewGroup.MarginLayoutParams?)
                    ?.setMargins(0, 0, 0, 0)
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.requestLayout()
            } else {
                // Collapsed
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.cardElevation =
                    8f
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.radius = 10f
                ((requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.layoutParams as ViewGroup.MarginLayoutParams?)
                    ?.setMargins(
                        convertDpToPx(context!!, 8f).toInt(),
                        convertDpToPx(context!!, 8f).toInt(),
                        convertDpToPx(context!!, 8f).toInt(),
                        convertDpToPx(context!!, 8f).toInt()
                    )
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.requestLayout()
            }
        }
    }

    /**
     * Listener for the taxi panel, installed by setPendingTripUI. Anchoring changes the camera
     * padding, so both anchoring and leaving the anchor recenter the camera.
     */
    private val mPanelTaxiListener =
        object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {

            }

            override fun onPanelExpanded(panel: View) {
                mSlidingUpPanelWasExpanded = true
            }

            // Recenters only after the panel leaves the anchored position.
            override fun onPanelCollapsed(panel: View) {
                if (mSlidingUpPanelAnchored) {
                    mSlidingUpPanelAnchored = false
                    newCameraCenter()
                }
            }

            // Anchoring clears the expanded flag and recenters with the anchored padding.
            override fun onPanelAnchored(panel: View) {
                mSlidingUpPanelAnchored = true
                if (mSlidingUpPanelWasExpanded) {
                    mSlidingUpPanelWasExpanded = false
                }
                newCameraCenter()
            }

            override fun onPanelShownExecuted(view: View, interpolator: Interpolator, i: Int) {}

            override fun onPanelHiddenExecuted(view: View, interpolator: Interpolator, i: Int) {}

            override fun onPanelLayout(view: View, panelState: SlidingUpPanelLayout.PanelState) {
            }

            override fun onPanelHidden(panel: View) {
            }

            override fun onPanelCollapsedStateY(view: View, y: Boolean) {}

            // Animates all four margins of the taxi card over 250 ms, from the current top margin
            // to 0 when expanded or to 8 dp when collapsed. Expanding reveals the green background
            // once a taxi is found, and the accent one otherwise, and swaps the toolbar title.
            // Collapsing reverses both.
            override fun onPanelExpandedStateY(view: View, y: Boolean) {
                val params =
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.layoutParams as FrameLayout.LayoutParams
                val animator: ValueAnimator
                if (y) {
                    animator = ValueAnimator.ofInt(params.topMargin, 0)
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.radius = 0f
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.cardElevation = 0f
                    if (mTaxiFound) {
                        (requireView().findViewById(R.id.bg_color_reveal_accent) as FrameLayout?)?.visibility =
                            View.INVISIBLE
                        Utils.revealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_green))
                    } else {
                        Utils.revealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_accent))
                    }
                    hideToolbarTitle()
                } else {
                    animator = ValueAnimator.ofInt(
                        params.topMargin,
                        Utils.convertDpToPixel(8, Variables.BASE_ACTIVITY)
                    )
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.radius =
                        Utils.convertDpToPixel(10, Variables.BASE_ACTIVITY).toFloat()
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.cardElevation = 8f
                    if (mTaxiFound) {
                        (requireView().findViewById(R.id.bg_color_reveal_accent) as FrameLayout?)?.visibility =
                            View.INVISIBLE
                        Utils.unrevealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_green))
                    } else {
                        Utils.unrevealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_accent))
                    }
                    showToolbarTitle()
                }
                // The same animated value drives all four margins of the taxi sheet
                animator.addUpdateListener { valueAnimator ->
                    val animatedParams =
                        (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.layoutParams as FrameLayout.LayoutParams
                    animatedParams.topMargin = valueAnimator.animatedValue as Int
                    animatedParams.leftMargin = valueAnimator.animatedValue as Int
                    animatedParams.rightMargin = valueAnimator.animatedValue as Int
                    animatedParams.bottomMargin = valueAnimator.animatedValue as Int
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.requestLayout()
                }
                animator.duration = 250L
                animator.start()
                (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.invalidate()
            }
        }

    private data class FavoritePlace(
        val idFavoris: Long,
        val address: String?,
        val city: String?,
        val lat: Double?,
        val lng: Double?,
        val libelle: String?
    )

    /**
     * Log tag used by the phase change helpers; it holds the same value as TAG.
     */
    private val FR_TAG = "CommandFragment"

    private val START_MARKER_TAG = "START_MARKER"
    private val END_MARKER_TAG = "END_MARKER"
    /**
     * Fade duration in milliseconds used by setCrosshairVisible.
     */
    private val CROSSHAIR_ANIM_DURATION = 100L

    /**
     * Instance aliases of the companion phases. PANEL_PHASE_DEFAULT equals PANEL_PHASE_ACTIONS
     * (0), so closeAddressSearch and the back paths return to the crosshair phase.
     * PANEL_PHASE_MOVE_TO equals PANEL_PHASE_FOUND_TAXI (4), so updateTaxiPos only acts in the
     * taxi-found phase.
     */
    private val PANEL_PHASE_DEFAULT = 0
    private val PANEL_PHASE_COMMON = 1
    private val PANEL_PHASE_SCHEDULED = 2
    private val PANEL_PHASE_WAIT_TAXI = 3
    private val PANEL_PHASE_MOVE_TO = 4
    private val PANEL_PHASE_WAIT_PUSH = 5

    private val ORDER_STATUS_PENDING = 6
    private val ORDER_STATUS_ASSIGNED = 7
    private val ORDER_STATUS_STCLIENT = 8
    private val ORDER_STATUS_ONBOARD = 9
    private val ORDER_STATUS_ENDED = 10

    private var DIALOG_UNIQUE_ID: Int = Calendar.getInstance().get(Calendar.MILLISECOND)

    private var mLayout: ConstraintLayout? = null
    private var mTextViewBalance: MaterialTextView? = null
    private var mColorPrimary: Int = R.color.colorPrimary
    private var mColorAccent: Int = R.color.colorAccent

    /**
     * Stores this instance as the one getInstance returns, and shows a toast when the platform
     * reports no geocoder.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.lifecycle.addObserver(this)
        mFragment = this

        if (!Geocoder.isPresent()) {
            Toast.makeText(Variables.BASE_ACTIVITY, R.string.no_geocoder_available, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Inflates the layout and wires the static and instance views. The map fragment is found in
     * childFragmentManager and its onCreate and onResume are forwarded by hand. MapsInitializer is
     * then called with this as callback, before getMapAsync.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_command, container, false)
        // Places client shared from BaseActivity, used by setSearchBarFromPlaceId.
        placesClient = BaseActivity.placesClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        mapFragment = childFragmentManager.findFragmentById(R.id.map) as TouchableMapFragment?
        mapFragment?.onCreate(savedInstanceState)
        mapFragment?.onResume()

        // A failure of the renderer initialisation is only printed, so view creation goes on and
        // getMapAsync still runs.
        try {
            MapsInitializer.initialize(requireActivity().applicationContext,
                MapsInitializer.Renderer.LATEST, this)
        }  catch (exception: Throwable) {
            exception.printStackTrace()
        }

        // onMapReady fires later with the map; until then mMap stays null.
        mapFragment?.getMapAsync(this)

        // The receiver's handler runs on the main looper, so onReceiveResult can touch views and
        // markers directly.
        val handler = Handler(Looper.getMainLooper())
        mResultReceiver = AddressResultReceiver(handler)


        // Restored before any phase switch, so the now button and the crosshair phase see an order
        // left over from a previous run.
        mOrderingState = BaseActivity.mPreferences.getInt("app_state", PANEL_PHASE_ACTIONS)

        // The address field listeners are set before the rest of the view lookups.
        setAddressView(root)

        mToolbar = Toolbar(this, root.findViewById(R.id.toolbar))
        mDate = root.findViewById(R.id.date)
        mLibelle = root.findViewById(R.id.libelle)
        mTextOrderButton = root.findViewById(R.id.text_commander_now)
        mTextOrderButtonDesc = root.findViewById(R.id.text_commander_now_desc)

        // Each vehicle tile includes the same child ids, so the lookups go through the tile root.
        // The click passes the tile's vehicle id to selectVehicleType, which deselects when the
        // same tile is tapped again.
        mTypeBerline = root.findViewById(R.id.car_type_berline)
        mTypeBerlineView = mTypeBerline?.findViewById(R.id.car_type)
        mTypeBerlineImage = mTypeBerline?.findViewById(R.id.car_type_img)
        mTypeBerlineText = mTypeBerline?.findViewById(R.id.car_type_txt)
        mTypeBerlineCheck = mTypeBerline?.findViewById(R.id.car_type_check)
        mTypeBerlineImage?.setImageResource(R.drawable.ic_type_berline)
        mTypeBerlineText?.setText(R.string.car_type_berline)
        mTypeBerline?.setOnClickListener { selectVehicleType(Variables.SPE.ID.VEHICLE.BERLINE) }

        mTypeBreak = root.findViewById(R.id.car_type_break)
        mTypeBreakView = mTypeBreak?.findViewById(R.id.car_type)
        mTypeBreakImage = mTypeBreak?.findViewById(R.id.car_type_img)
        mTypeBreakText = mTypeBreak?.findViewById(R.id.car_type_txt)
        mTypeBreakCheck = mTypeBreak?.findViewById(R.id.car_type_check)
        mTypeBreak?.setOnClickListener { selectVehicleType(Variables.SPE.ID.VEHICLE.BREAK) }
        mTypeBreakImage?.setImageResource(R.drawable.ic_type_break)
        mTypeBreakText?.setText(R.string.car_type_break)


        mTypeMonospace = root.findViewById(R.id.car_type_monospace)
        mTypeMonospaceView = mTypeMonospace?.findViewById(R.id.car_type)
        mTypeMonospaceImage = mTypeMonospace?.findViewById(R.id.car_type_img)
        mTypeMonospaceText = mTypeMonospace?.findViewById(R.id.car_type_txt)
        mTypeMonospaceCheck = mTypeMonospace?.findViewById(R.id.car_type_check)
        mTypeMonospace?.setOnClickListener { selectVehicleType(Variables.SPE.ID.VEHICLE.MONOSPACE) }
        mTypeMonospaceImage?.setImageResource(R.drawable.ic_type_mono)
        mTypeMonospaceText?.setText(R.string.car_type_mpv)

        mTypeVan = root.findViewById(R.id.car_type_van)
        mTypeVanView = mTypeVan?.findViewById(R.id.car_type)
        mTypeVanImage = mTypeVan?.findViewById(R.id.car_type_img)
        mTypeVanText = mTypeVan?.findViewById(R.id.car_type_txt)
        mTypeVanCheck = mTypeVan?.findViewById(R.id.car_type_check)
        mTypeVan?.setOnClickListener { selectVehicleType(Variables.SPE.ID.VEHICLE.VAN) }
        mTypeVanImage?.setImageResource(R.drawable.ic_type_van)
        mTypeVanText?.setText(R.string.car_type_van)

        mTypePmr = root.findViewById(R.id.car_type_pmr)
        mTypePmrView = mTypePmr?.findViewById(R.id.car_type)
        mTypePmrImage = mTypePmr?.findViewById(R.id.car_type_img)
        mTypePmrText = mTypePmr?.findViewById(R.id.car_type_txt)
        mTypePmrCheck = mTypePmr?.findViewById(R.id.car_type_check)
        mTypePmr?.setOnClickListener { selectVehicleType(Variables.SPE.ID.VEHICLE.PMR) }
        mTypePmrImage?.setImageResource(R.drawable.ic_type_pmr)
        mTypePmrText?.setText(R.string.car_type_pmr)

        // Opens a list of every payment mode in Variables.SPE.PAYMENT_MAP.
        mPaymentMethod = root.findViewById(R.id.payment_method)
        mPaymentMethod?.setOnClickListener { showPaymentMethods() }
        mPaymentMethodImage = root.findViewById(R.id.payment_method_image)
        mPaymentMethodText = root.findViewById(R.id.payment_method_text)

        mPaymentEspeces = root.findViewById(R.id.payment_especes)
        // Each payment row opens the payment addresses first, then selects its own payment mode
        // through Command.setPaymentMode.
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

        mPaymentHeaderText = root.findViewById(R.id.header_payment_text)
        mPaymentHeaderImage = root.findViewById(R.id.header_payment_image)

        mHeaderPassengersText = root.findViewById(R.id.header_passengers_text)

        mFab = root.findViewById(R.id.fab)

        // setFabVisible first resets alpha and scale to 0, so the button always grows in after a
        // 600 ms delay.
        mFab?.let { setFabVisible(it, true) }
        // The expanded search bar lives in the activity layout; newCameraCenter checks its
        // visibility to pick the top padding.
        mDestinationView = Variables.BASE_ACTIVITY.findViewById(R.id.search_bar_expanded)

        mSearchbar = Searchbar(this, Variables.BASE_ACTIVITY.findViewById(R.id.search_bar))
        mSearchbar?.setAdresses(Variables.BASE_ACTIVITY.findViewById<View>(R.id.depart) as TextView, Variables.BASE_ACTIVITY.findViewById<View>(R.id.arrivee) as TextView)
        mSearchbar?.setProgresses(Variables.BASE_ACTIVITY.findViewById<View>(R.id.progress_start) as ProgressBar, Variables.BASE_ACTIVITY.findViewById<View>(R.id.progress_end) as ProgressBar)
        noCoverage = root.findViewById(R.id.text_no_coverage)
        // The no coverage message is formatted with the app name.
        noCoverage?.text = getString(R.string.no_coverage, getString(R.string.app_name))

        return root
    }

    /**
     * Installs the scroll watcher, opens the database and sets the click listeners, then resets
     * the panel. The order matters: initClickListeners and bottomSheetActions need the view, and
     * backToDefaultPhase posts setPanelPhase(0) to run after this method. getSpecifics and launch
     * start network and thread work whose callbacks fill the panel later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks the options header as selected while the bottom sheet is scrolled down
        val onScrollChangedListener: () -> Unit = {
            requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.sub_options_layout)?.let {
                it.isSelected = requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)
                    ?.canScrollVertically(-1) ?: false
            }
        }
        // The scroll listener is attached on the first touch rather than here. When the saved
        // ViewTreeObserver is no longer alive, the listener is removed and added again on the
        // current observer. Returning false leaves the touch to the scroll view.
        requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)?.setOnTouchListener(object : View.OnTouchListener {
            private var observer: ViewTreeObserver? = null
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (observer == null) {
                    observer = requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)?.viewTreeObserver
                    observer?.addOnScrollChangedListener(onScrollChangedListener)
                } else if (!observer?.isAlive!!) {
                    observer?.removeOnScrollChangedListener(onScrollChangedListener)
                    observer = requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)?.viewTreeObserver
                    observer?.addOnScrollChangedListener(onScrollChangedListener)
                }
                return false
            }
        })



        // Opened before launch, which checks it for local favourites.
        mDatabase = SqlDatabase.getInstance(requireContext())

        // The click listeners look up their views through requireView, so they must be set after
        // onCreateView.
        initClickListeners()

        Utils.logw("CommandFragment", "onCreateView() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")

        // Posted, so the crosshair phase is built after the rest of this method has wired the
        // view.
        backToDefaultPhase()

        // Until getSpecifics answers, the passenger label shows the unavailable text.
        setPassengers(getString(R.string.unavailable))

        selectVehicleType(null)

        bottomSheetActions(requireView())

        getSpecifics()

        // Second call of launch, made once the view exists; the first comes from BaseActivity.
        launch()
    }

    /**
     * Resets the location flag and marks the screen as in front. For a logged-in user it also
     * reloads the card holder, so the in-app card row reflects changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        Utils.logw("CommandFragment", "onResume")
        if (Variables.GONE_ACTIVATE_LOCATION) {
            Variables.GONE_ACTIVATE_LOCATION = false
        }

        IN_MAIN_APP = true

        if (Variables.IS_LOGGED_IN) {
            getAkoscbUser()
        }
    }

    override fun onPause() {
        super.onPause()
        Utils.logw("CommandFragment", "onPause")
        IN_MAIN_APP = false
    }

    /**
     * Both threads are asked to stop through their command queues; neither is joined here.
     */
    override fun onDestroy() {
        super.onDestroy()
        Utils.logw("CommandFragment", "onDestroy")
        stopRadarThread()
        stopCheckCommingTripsState()
        // The search bar and toolbar drive the destroyed activity's views; the next activity's
        // views get their own in onCreateView.
        mSearchbar = null
        mToolbar = null
    }

    override fun onDetach() {
        super.onDetach()
        this.lifecycle.removeObserver(this)
    }

    /**
     * Configures the map, restores the last saved position, and attaches the drag listener and the
     * map state listener. With location permission it then checks GPS, which leads to
     * animateCamera; without it, FAB_POSITION_CLICKED is set.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        logd(TAG, "onMapReady()")
        mMap = googleMap
        setMyLocation(true)
        mMap?.uiSettings?.isMyLocationButtonEnabled = false
        mMap?.uiSettings?.isRotateGesturesEnabled = false
        mMap?.uiSettings?.isMapToolbarEnabled = false
        mMap?.uiSettings?.isTiltGesturesEnabled = false
        // The zoom is capped at 19.
        mMap?.setMaxZoomPreference(19f)
        context?.let {
            mMap?.setMapStyle(MapUtils.getMapStyle(resources, it))
        }

        // The padding values are in dp except the bottom, which is already in pixels. When logged
        // out on a density 2 screen, the top is dp2px(28) = 56 px and the bottom 168 + 8 = 176 px.
        if(!Variables.IS_LOGGED_IN) setMapPadding(0, 24, 0, dp2px(84.0))
        else if(PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) setMapPadding(0, 88, 0, dp2px(88.0))

        val lastLat = BaseActivity.mPreferences.getDouble(Variables.MY_LOCATION.LAST_POS_LAT, 0.0)
        val lastLng = BaseActivity.mPreferences.getDouble(Variables.MY_LOCATION.LAST_POS_LNG, 0.0)
        val latLng = LatLng(lastLat, lastLng)
        // Unless both saved coordinates are non-zero, the camera stays far out at zoom 6 on the
        // stored or default point. A real saved position gets zoom 14.
        val cameraPosition = if (lastLat != 0.0 && lastLng != 0.0) CameraPosition.Builder().target(latLng).zoom(14f).build()
                             else CameraPosition.Builder().target(latLng).zoom(6f).build()
        mMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        // The radar only runs in the crosshair phase; setPanelPhase starts or stops it on later
        // phase changes.
        if(PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) runRadarThread()

        // Markers are recognised by title, which setStartMarker and setEndMarker set to the start
        // and destination strings. Dragging clears the matching search field. Dropping sends the
        // new point for reverse geocoding with pointOnMap set, so AddressResultReceiver moves the
        // marker and may ask for a price.
        mMap?.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
                if (mStartMarker != null && marker.title == mStartMarker!!.title) {
                    mSearchbar?.resetStartPlace()
                }
                if (mEndMarker != null && marker.title == mEndMarker!!.title) {
                    mSearchbar?.resetEndPlace()
                }
            }
            override fun onMarkerDrag(marker: Marker) {}
            // A marker title matches only one of the two markers, so only one of the two flag
            // values is put.
            override fun onMarkerDragEnd(marker: Marker) {
                val intent = Intent()
                if (mStartMarker != null && marker.title == mStartMarker?.title) {
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true)
                    mSearchbar?.setDepartProgressVisible()
                }
                if (mEndMarker != null && marker.title == mEndMarker?.title) {
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", false)
                    mSearchbar?.setArriveeProgressVisible()

                }
                intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver)
                val location = Location("")
                location.run {
                    longitude = marker.position.longitude
                    latitude = marker.position.latitude
                }
                intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location)
                intent.putExtra("pointOnMap", true)

                // The job runs in the intent service; its result comes back on the main thread
                // through mResultReceiver.
                FetchAddressIntentService.enqueueWork(MainApplication.instance!!.applicationContext, intent)
            }
        })

        // Registered only once the map is ready, because the listener is built on mMap.
        setMapStateListener()

        // The flag is set only when both location permissions are denied, while setMyLocation
        // needs both granted. With only one of them granted, checkGPS runs.
        if (ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Variables.FAB_POSITION_CLICKED = true
            logd(TAG, "FAB_POSITION_CLICKED = ${Variables.FAB_POSITION_CLICKED}")
        }
        else {
            // checkGPS ends in animateCamera, which also makes the first radar request.
            checkGPS(Variables.BASE_ACTIVITY)
        }

    }

    /**
     * Returns the crosshair to its resting offset in 100 ms and fades its shadow out in 200 ms.
     */
    fun updateCrosshair() {
        requireView().findViewById<AppCompatImageButton>(R.id.crosshair).animate()
            .translationY(0f).translationX(0f)
            .setDuration(100).setInterpolator(BaseActivity.interpolatorOut).start()
        requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow).animate()
            .alpha(0f).setDuration(200).start()
    }

    /**
     * Builds a CommandFragmentMapStateListener on the ready map; the instance is not stored here.
     * setPanelPhase calls this again each time the crosshair phase opens.
     */
    private fun setMapStateListener() {
        CommandFragmentMapStateListener(this, mMap!!, mapFragment!!, Variables.BASE_ACTIVITY)
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when(renderer) {
            MapsInitializer.Renderer.LEGACY -> logd(TAG, "The legacy version of the renderer is used.")
            MapsInitializer.Renderer.LATEST -> logd(TAG, "The latest version of the renderer is used.")
        }
    }

    /**
     * Reverse geocodes the camera target as the start place. The job carries no pointOnMap flag,
     * so the result only fills the start field and never moves a marker.
     */
    internal fun startIntentService() {
        logw(TAG, "startIntentService")
        val intent = Intent()
        intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver)
        intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true)
        mSearchbar?.setDepartProgressVisible()

        val location = Location("")
        // Requires a ready map.
        mMap!!.run {
            location.longitude = cameraPosition.target.longitude
            location.latitude = cameraPosition.target.latitude
        }
        intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location)

        FetchAddressIntentService.enqueueWork(MainApplication.instance!!.applicationContext, intent)
    }

    /**
     * Left, top and right are given in dp and get 4 dp added; bottom is given in pixels and gets
     * dp2px(4) added. On a density 2 screen, setMapPadding(0, 88, 0, dp2px(88.0)) gives left 8,
     * top 184, right 8 and bottom 176 + 8 = 184 pixels.
     */
    private fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mMap?.setPadding(
            dp2px((4+left).toDouble()),
            dp2px((4+top).toDouble()),
            dp2px((4+right).toDouble()),
            bottom + dp2px(4.0)
        )
    }

    /**
     * In the crosshair phase only a given place is shown, at zoom 14. In other phases nothing
     * happens without a start marker. With only the start marker, the camera centres on it;
     * otherwise it fits a bounds around the visible markers and the taxi. The animation lasts 1000
     * ms and ends in CameraCenterCallback with isFrom.
     */
    private fun newCameraCenter(isFrom: Boolean = false, placeModel: PlaceModel? = null) {
        Utils.logw("CommandFragment", "newCameraCenter - isFrom = $isFrom - placeModel = $placeModel")

        var cameraUpdate: CameraUpdate? = null

        if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
            if (placeModel?.getLatLng() != null)
                cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(
                    placeModel.getLatLng()
                ).zoom(14f).build())
        } else {
            // Bottom padding used while the taxi panel is anchored: 42% of the screen height, so
            // 840 px on a screen 2000 px high.
            val translatedMapViewHeight = Utils.screenSize(
                Variables.BASE_ACTIVITY
            ).y.toDouble() * 0.42
            // Without a start marker the camera stays where it is outside the crosshair phase.
            if (mStartMarker == null) return
            if (mEndMarker == null && mTaxiMarker == null) {
                if (mSlidingUpPanelAnchored) {
                    setMapPadding(0, 140, 0, translatedMapViewHeight.toInt())
                    cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(
                        mStartMarker!!.position
                    ).zoom(14f).build())
                } else {
                    cameraUpdate =
                        CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(
                            mStartMarker!!.position
                        ).zoom(14f).build())
                    // The top padding follows what covers the map: 140 dp with the expanded
                    // destination bar, 82 dp with the search bar alone, and 80 dp otherwise. The
                    // bottom padding is the panel height.
                    if(mSearchbar != null && mSearchbar!!.isVisible && mDestinationView != null && mDestinationView!!.visibility==View.VISIBLE)
                        setMapPadding(0, 140, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else if(mSearchbar != null && mSearchbar!!.isVisible)
                        setMapPadding(0, 82, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else
                        setMapPadding(0, 80, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                }
            } else {
                val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
                // On board, the start marker is hidden and left out of the bounds. In the
                // found-taxi state, the destination is hidden and left out. The bounds therefore
                // cover only the markers left visible, plus the taxi position.
                if (mOrderingState != ON_BOARD) {
                    if (mStartMarker?.alpha != 1f) mStartMarker?.alpha = 1f
                    boundsBuilder.include(mStartMarker!!.position)
                } else if(mStartMarker?.alpha != 0f) mStartMarker?.alpha = 0f
                if (mEndMarker != null && mOrderingState != PANEL_PHASE_FOUND_TAXI) {
                    if(mEndMarker!!.alpha != 1f) mEndMarker!!.alpha = 1f
                    boundsBuilder.include(mEndMarker!!.position)
                } else if (mEndMarker?.alpha != 0f) mEndMarker?.alpha = 0f
                // The assigned taxi's last known position joins the bounds when both of its
                // coordinates are known.
                if (mTaxiMarker != null) {
                    val latitude = mTaxiMarker!!.latitude
                    val longitude = mTaxiMarker!!.longitude
                    if (latitude != null && longitude != null) {
                        boundsBuilder.include(LatLng(latitude, longitude))
                    }
                }

                val bounds: LatLngBounds = boundsBuilder.build()

                // The bounds get 50 dp of inner padding in both panel states; only the map padding
                // differs.
                if (mSlidingUpPanelAnchored) {
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, dp2px(50.0))
                    setMapPadding(0, 140, 0, translatedMapViewHeight.toInt())
                } else {
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, dp2px(50.0))
                    if(mSearchbar != null && mSearchbar!!.isVisible && mDestinationView != null && mDestinationView!!.visibility==View.VISIBLE)
                        setMapPadding(0, 140, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else if(mSearchbar != null && mSearchbar!!.isVisible)
                        setMapPadding(0, 82, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else
                        setMapPadding(0, 80, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                }
            }
        }
        // Animates over 1000 ms; CameraCenterCallback receives isFrom and this fragment.
        if (cameraUpdate != null && mMap != null)
            mMap!!.animateCamera(
                cameraUpdate,
                1000,
                CameraCenterCallback(isFrom, this)
            )
    }

    internal fun clearPolylines() {
        MapUtils.clearDirection()
        MapUtils.clearSource()
        MapUtils.clearDest()
    }

    /**
     * Rounds to the nearest pixel: 88 dp at density 2.625 gives 231.0 + 0.5, truncated to 231.
     */
    private fun dp2px(dp: Double): Int {
        return (dp * resources.displayMetrics.density + 0.5).toInt()
    }

    /**
     * Turns the location layer on or off only when both fine and coarse location are granted;
     * otherwise the call does nothing.
     */
    private fun setMyLocation(isEnabled: Boolean) {
        if (ActivityCompat.checkSelfPermission(
                Variables.BASE_ACTIVITY,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                Variables.BASE_ACTIVITY,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mMap?.isMyLocationEnabled = isEnabled
        }
    }

    /**
     * Moves the camera to the last known device location at zoom 14, saves that location as the
     * last position, then asks the radar thread for taxis. A null last location, which the fused
     * provider returns when it has no fix, leaves everything unchanged.
     */
    @SuppressLint("MissingPermission")
    private fun animateCamera() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            location ?: return@addOnSuccessListener
            Utils.logw("CommandFragment", "animateCamera")
            Variables.LOCATION = location
            isFromSearch = false
            BaseActivity.mPreferences
                .edit()
                .putDouble(Variables.MY_LOCATION.LAST_POS_LAT, location.latitude)
                .putDouble(Variables.MY_LOCATION.LAST_POS_LNG, location.longitude)
                .apply()

            val googleLatLng = LatLng(location.latitude, location.longitude)
            val cameraPosition = CameraPosition.Builder().target(googleLatLng).zoom(14f).build()
            mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            requestRadarThread()
        }
    }

    /**
     * With the GPS provider on, the camera moves at once. Otherwise the settings client checks a
     * high accuracy request (30 s interval, 5 s minimum). Success moves the camera. A resolvable
     * failure shows the system dialog, whose result goes to the activity under
     * REQUEST_CHECK_SETTINGS. Other failures are only logged.
     */
    fun checkGPS(activity: Activity) {
        Utils.logw("CommandFragment", "checkGPS")
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (!gps) {
            // Créer une demande de localisation
            val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 30000)
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setMinUpdateIntervalMillis(5000)
                .build()

            // Ajouter la demande aux paramètres de localisation
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            // Afficher la boîte de dialogue de valeurs de localisation
            builder.setAlwaysShow(true)

            // Vérifier si les paramètres de localisation sont bons
            val client: SettingsClient = LocationServices.getSettingsClient(activity)
            val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

            task.addOnSuccessListener { locationSettingsResponse: LocationSettingsResponse? ->
                // Les paramètres de localisation sont enregistrés (valides). Commencer la demande de localisation.
                Utils.logw("CommandFragment", "checkGPS : Les paramètres de localisation sont validés.")
                animateCamera()
            }

            task.addOnFailureListener { e: Exception ->
                val statusCode: Int = (e as ApiException).statusCode
                // The failure is cast to ApiException to read its status code, and
                // RESOLUTION_REQUIRED is further cast to ResolvableApiException.
                when (statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Utils.loge("CommandFragment", "Les paramètres de localisation ne sont pas validés. Tentative de mise à niveau des paramètres de localisation.")

                        try {
                            (e as ResolvableApiException).startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                            Utils.loge("CommandFragment", "checkGPS : show dialog force GPS")
                        } catch (sendEx: IntentSender.SendIntentException) {
                            // Ignorer l'erreur.
                            Utils.loge("CommandFragment", "checkGPS : impossible d'exécuter la demande.")
                        }
                    }

                    // This status cannot be resolved from inside the app, so only a log entry is
                    // written.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Utils.loge("CommandFragment", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.")
                }
            }
        } else {
            animateCamera()
        }
    }

    /**
     * Showing the crosshair turns on the location layer, animates to the old start marker and then
     * removes it. It also hides the destination with alpha 0, because the crosshair now marks the
     * start. Hiding does the reverse: the crosshair fades out in 100 ms and the start marker is
     * rebuilt.
     */
    private fun setCrosshairVisible(visible: Boolean) {
        if (visible) {
            if (mMap != null) {
                setMyLocation(true)
                setMapPadding(0, 88, 0, dp2px(88.0))

                if (mStartMarker != null) {
                    val cameraPosition = CameraPosition.Builder()
                        .target(mStartMarker!!.position)
                        .zoom(14.0f)
                        .build()
                    mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                }
            }

            mStartMarker?.remove()
            mStartMarker = null
            mEndMarker?.alpha = 0.0f

            requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.animate()
                ?.alpha(1.0f)?.setDuration(CROSSHAIR_ANIM_DURATION)?.start()
        } else {
            setMyLocation(false)
            mEndMarker?.alpha = 1.0f
            requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.animate()
                ?.alpha(0.0f)?.setDuration(CROSSHAIR_ANIM_DURATION)?.withEndAction {
                requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility =
                    View.GONE
            }?.start()
            requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow)?.animate()
                ?.alpha(0.0f)?.start()
            // The start marker is rebuilt from the search bar's start place, not from the
            // crosshair position.
            setStartMarker(mSearchbar?.startPlace)
        }
    }

    private fun initClickListeners() {

        // Without location permission the tap only sets FAB_POSITION_CLICKED; with it, checkGPS
        // recenters on the device.
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) {
                Variables.FAB_POSITION_CLICKED = true
            } else {
                checkGPS(Variables.BASE_ACTIVITY)
            }
        }

        // Back in the address overlay closes the search, applying the empty-field rules of
        // closeAddressSearch.
        requireView().findViewById<AppCompatImageButton>(R.id.back_address).setOnClickListener {
            closeAddressSearch()
        }

        // Clearing the field does not close the overlay; a later back then treats the field as
        // empty.
        requireView().findViewById<AppCompatImageButton>(R.id.clear_address).setOnClickListener {
            mAddressEditText?.setText("")
        }

        // Opens the date dialog on the current reservation time, or on now when none is set.
        requireView().findViewById<RelativeLayout>(R.id.bottomsheet_head_resa).setOnClickListener {
            var dateTime: Long = mDateTime
            if (dateTime == 0L) {
                dateTime = Utils.getCurrentTimestamp()
            }

            DateSelectDialog.newInstance(dateTime)
                    .show(Variables.BASE_ACTIVITY.supportFragmentManager, "DateSelectDialog")
        }

        // Ends the trip from the user side through endTrip.
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end).setOnClickListener {
            endTrip()
        }

        // Menu items are built from the passenger labels and the choice is mapped back by label,
        // so two entries with the same label resolve to the first one.
        requireView().findViewById<LinearLayout>(R.id.passengers).setOnClickListener {
            val popup = PopupMenu(Variables.BASE_ACTIVITY, requireView().findViewById<MaterialTextView>(R.id.text_passengers)!!)

            for (value in Variables.SPE.PASSENGERS_MAP) {
                popup.menu.add(value.label)
            }

            popup.setOnMenuItemClickListener { item: MenuItem ->
                specifPassengers = getSpePassengersFromText(item.title.toString())
                setPassengers(item.title.toString())
                false
            }
            popup.show()
        }

        // Toggles the options sheet: expanded goes to collapsed, and any other state goes to
        // expanded.
        requireView().findViewById<LinearLayout>(R.id.sub_options_layout).setOnClickListener {
            if (requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            else requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }

        // The order button acts only in the immediate or reservation phase.
        requireView().findViewById<LinearLayout>(R.id.order_layout).setOnClickListener {
            if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE || PANEL_CURRENT_PHASE == PANEL_PHASE_RESA) tripPreCheck()
        }

        // Asks for confirmation before cancelling the pending trip.
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel).setOnClickListener { view -> onCancelTripDialog(this, view) }

        // Opens the billing address popup when the user has addresses.
        requireView().findViewById<LinearLayout>(R.id.payment_addresses).setOnClickListener { view -> showAddressMenu(view) }
    }

    /**
     * Ajoute les listeners des boutons du bottomSheet
     */
    private fun bottomSheetActions(view: View) {
        // With a trip in progress, the now button reopens that trip's panel instead of starting an
        // order. Otherwise it needs a start address. It then logs an analytics event, opens the
        // immediate order phase, and makes the toolbar back button collapse the panel.
        val nowButton = view.findViewById<View>(AppR.id.button_commander_now)
        val laterButton = view.findViewById<View>(AppR.id.button_commander_resa)
        nowButton.setOnClickListener { v: View? ->
            when (mOrderingState) {
                // A search in progress reopens the searching panel, which resumes the state check
                // for the saved trip.
                PANEL_PHASE_SEARCHING_TAXI -> {
                    setPanelPhase(PANEL_PHASE_SEARCHING_TAXI)
                    animateDrawerIconToBackIcon(true)
                }
                // The found and on-board states both reopen the found-taxi panel.
                PANEL_PHASE_FOUND_TAXI, ON_BOARD -> {
                    Utils.logw("CommandFragment", "bottomSheetActions() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
                    setPanelPhase(PANEL_PHASE_FOUND_TAXI)
                    animateDrawerIconToBackIcon(true)
                }
                else -> {
                    // L'adresse de départ n'est pas renseignée
                    if (mSearchbar == null || mSearchbar!!.isDepartEmpty) return@setOnClickListener
                    // Le "EventBoundle"
                    val bundle = Bundle()
                    // Analytics event for an immediate order.
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Main")
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Commande pour tout de suite")
                    mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
                    // Afficher les bouton pour commander ou programmer
                    setPanelPhase(PANEL_PHASE_ORDER_NOW)
                    animateDrawerIconToBackIcon(true)
                    mToolbar?.setTitle(getString(AppR.string.toolbar_action1))
                    // ---
                    mToolbar?.setBackOnClickListener { _: View? ->
                        val panel = requireView().findViewById<SlidingUpPanelLayout?>(R.id.sliding_layout)
                        panel!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    }
                }
            }
        }
        // Same flow for a reservation. It needs a start address and opens the reservation phase,
        // which sets the date to now and shows the date dialog.
        laterButton.setOnClickListener { v: View? ->
            animateDrawerIconToBackIcon(true)
            // L'adresse de départ n'est pas renseignée
            if (mSearchbar == null || mSearchbar!!.isDepartEmpty) return@setOnClickListener
            // Le "EventBoundle"
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Main")
            bundle.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                "Reservation pour plus tard"
            )
            mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
            setPanelPhase(PANEL_PHASE_ORDER_LATER)
            mToolbar?.setTitle(getString(AppR.string.toolbar_action2))
            // ---
            mToolbar?.setBackOnClickListener { _: View? ->
                val panel = requireView().findViewById<SlidingUpPanelLayout?>(R.id.sliding_layout)
                panel!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    /**
     * Enter hides the keyboard and searches the current text. Typing searches from the third
     * character on, so "Ru" waits and "Rue" searches. The caret is then placed after the existing
     * text.
     */
    private fun setAddressView(view: View) {
        mAddressEditText = view.findViewById(fr.alloangerstaxi.android.R.id.edit_text_address)
        mAddressEditText?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val imm = Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mAddressEditText!!.windowToken, 0)

                // An empty field is not searched on Enter.
                if (!(mAddressEditText!!.text == null || mAddressEditText!!.text.isEmpty())) {
                    searchViewPager?.searchText(mAddressText!!)
                }

                return@setOnKeyListener true
            }
            false
        }

        mAddressEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mAddressText = s.toString()
                if (mAddressText!!.length >= 3) {
                    Utils.loge("CommandFragment", "searchText onTextChanged")
                    searchViewPager?.searchText(mAddressText!!)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        mAddressEditText?.setSelection(mAddressEditText!!.text.length)
    }

    /**
     * Récupération des spécificités (moyen de paiement, options véhicule...)
     */
    private fun getSpecifics() {
        // Loads payment modes, vehicle types, passenger counts and constraints along with the app
        // settings. A 200 statusCode fills Variables.SPE, then refreshes vehicles, passengers,
        // payments, constraints and the destination hint, in that order. Any other code, a network
        // error or a parse exception is only logged, and the earlier values stay.
        Utils.logw(TAG, "getSpecifics()")
        val builder = Network.Builder.get(URL.SPECIFICS)
            .addQueryParameter("language", Utils.getLangageIso639())
            .setTag(UrlTag.SPECIFICS)
        Network.request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                try {
                    // statusCode is read from the body; a missing key throws and is caught below.
                    val statusCode = response.getInt("statusCode")
                    if (statusCode == 200) {
                        // Missing fields come back as empty strings, which toIntOrNull turns into
                        // null, so no default payment or vehicle is configured.
                        Variables.SPE.deferredOption = response.optString("deferredOption")
                        Variables.SPE.defaultPaymentOption = response.optString("defaultPaymentOption").toIntOrNull()
                        Variables.SPE.defaultVehicleOption = response.optString("defaultVehicleOption").toIntOrNull()
                        Variables.SPE.messageEndBooking = response.optString("messageEndBooking")
                        // Settings and informations are optional; when either is absent, the
                        // previous value stays.
                        var settingsObject = response.optJSONObject("settings")
                        if (settingsObject != null) {
                            val settings = Gson().fromJson(
                                settingsObject.toString(),
                                Settings::class.java
                            )
                            Utils.loge(TAG, "settings = $settings")
                            Variables.SPE.settings = settings
                        } else Utils.loge(TAG, "Aucun paramètre disponibles")
                        val informationsObject = response.optJSONObject("informations")
                        if (informationsObject != null) {
                            val informations = Gson().fromJson(
                                informationsObject.toString(),
                                Informations::class.java
                            )
                            Utils.loge(TAG, "informations = $informations")
                            Variables.SPE.informations = informations
                        } else Utils.loge(TAG, "Aucunes informations disponibles")
                        // The list object and its five entries are required. A missing one throws
                        // and is caught below, and the maps and UI keep their previous content.
                        // spe5 is parsed and logged but not stored.
                        val speObject = response.getJSONObject("list")
                        val spe1 = Gson().fromJson(
                            speObject.getJSONObject("spe1").toString(),
                            Spe::class.java
                        )
                        val spe2 = Gson().fromJson(
                            speObject.getJSONObject("spe2").toString(),
                            Spe::class.java
                        )
                        val spe3 = Gson().fromJson(
                            speObject.getJSONObject("spe3").toString(),
                            Spe::class.java
                        )
                        val spe4 = Gson().fromJson(
                            speObject.getJSONObject("spe4").toString(),
                            Spe::class.java
                        )
                        val spe5 = Gson().fromJson(
                            speObject.getJSONObject("spe5").toString(),
                            Spe::class.java
                        )
                        Utils.logd(TAG, "Spé 1 : $spe1")
                        Utils.logd(TAG, "Spé 2 : $spe2")
                        Utils.logd(TAG, "Spé 3 : $spe3")
                        Utils.logd(TAG, "Spé 4 : $spe4")
                        Utils.logd(TAG, "Spé 5 : $spe5")
                        // spe1 fills both the payment map and its initial copy, spe2 the vehicles,
                        // spe3 the passengers and spe4 the constraints.
                        Variables.SPE.VEHICLE_MAP = spe2.values
                        Variables.SPE.PASSENGERS_MAP = spe3.values
                        Variables.SPE.PAYMENT_MAP = spe1.values
                        Variables.SPE.INITIAL_PAYMENT_MAP = spe1.values
                        Variables.SPE.CONTRAINT_MAP = spe4.values
                        // updateVehicles selects the default vehicle and updatePayments the stored
                        // or default payment, so both need the maps set just above.
                        updateVehicles()
                        setDefaultPassengers()
                        updatePayments()
                        addConstraints()
                        updateDestHint()
                    } else Utils.loge(
                        TAG,
                        "Erreur Spécificités : Impossible de récupérer les spécificités"
                    )
                } catch (e: Exception) {
                    Utils.loge(TAG, "Erreur Spécificités : " + e.message)
                }
            }

            override fun onError(anError: ANError) {
                Utils.loge(
                    TAG,
                    "ERREUR Spécificités : Impossible de récupérer les spécificités"
                )
            }
        })
    }

    /**
     * Selects the first passenger entry. With an empty list the label shows the unavailable text,
     * and specifPassengers keeps its previous value.
     */
    private fun setDefaultPassengers() {
        if (Variables.SPE.PASSENGERS_MAP.isNotEmpty()) {
            specifPassengers = Variables.SPE.PASSENGERS_MAP[0]
            setPassengers(specifPassengers!!.getLabel())
        } else setPassengers(getString(fr.alloangerstaxi.android.R.string.unavailable))
    }

    /**
     * Unchecks every constraint, then drops the adapter and layout manager, so addConstraints
     * rebuilds the grid from the unchecked values.
     */
    private fun reinitConstraints() {
        for (i in 0 until Variables.SPE.CONTRAINT_MAP.size) {
            Variables.SPE.CONTRAINT_MAP[i].setChecked(false)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_constraints)
        recyclerView?.adapter = null
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.layoutManager = null
        this.addConstraints()
    }

    /**
     * Clears the trip options when the panel returns to the crosshair phase: constraints, vehicle,
     * passengers, price id and comment.
     */
    private fun reinitTripInterface() {
        reinitConstraints()
        selectVehicleType(null)
        setDefaultPassengers()
        priceId = null
        requireView().findViewById<AppCompatEditText>(R.id.comment)!!.setText("")
    }

    private fun getFavorites() {
        // Each favourite becomes a PlaceModel stored in the local database. A missing field throws
        // and ends the loop, keeping the favourites already added. launch only calls this when the
        // local database has none.
        Utils.logw(TAG, "Récupération des favoris...")
        val builder = Network.Builder.get(URL.FAVORITES)
            .setTag(UrlTag.FAVORITES)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
        Network.request(builder).getAsJSONArray(object : JSONArrayRequestListener {
            override fun onResponse(response: JSONArray) {
                try {
                    for (i in 0 until response.length()) {
                        val placeModel = PlaceModel()
                        val obj = response.getJSONObject(i)
                        placeModel.id = obj.getInt("id")
                        placeModel.placeId = obj.getString("placeId")
                        placeModel.givenName = obj.getString("name")
                        placeModel.number = obj.getString("number")
                        placeModel.street = obj.getString("street")
                        placeModel.city = obj.getString("city")
                        placeModel.zipCode = obj.getString("zipcode")
                        placeModel.latitude = obj.getDouble("latitude")
                        placeModel.longitude = obj.getDouble("longitude")
                        mDatabase?.addPlace(placeModel)
                    }
                    Utils.loge(
                        TAG,
                        "Favorites size : ${mDatabase?.getAllPlaces()?.size}"
                    )
                } catch (e: Exception) {
                    Utils.loge(
                        TAG,
                        "ERREUR GET FAVORIS : Impossible de récupérer la liste des favoris"
                    )
                }
            }

            override fun onError(anError: ANError) {
                Utils.loge(
                    TAG,
                    "ERREUR GET FAVORIS : Impossible de récupérer la liste des favoris"
                )
            }
        })
    }

    /**
     * Linear search by label; null when no entry matches.
     */
    private fun getSpePassengersFromText(passengers: String): Spe.Value? {
        for (value in Variables.SPE.PASSENGERS_MAP) {
            if (value.getLabel() == passengers) return value
        }
        return null
    }

    /**
     * Linear search by id, skipping entries without one; null when no entry matches.
     */
    private fun getSpeVehicleFromId(id: Int): Spe.Value? {
        for (value in Variables.SPE.VEHICLE_MAP) {
            if (value.getId() != null) {
                if (value.getId() == id) return value
            }
        }
        return null
    }

    /**
     * Updates both the passenger field and the shorter header text derived from it.
     */
    private fun setPassengers(text: String) {
        requireView().findViewById<MaterialTextView>(R.id.text_passengers)?.text = text
        mHeaderPassengersText?.text = Utils.getHeaderPassengerText(text)
    }

    /**
     * For a logged-in user this refreshes the messaging token, loads favourites when the local
     * database is empty, loads billing addresses, shows the end dialog for a stored last trip,
     * asks the drawer to update and resumes any trip saved in "current_trip". When logged out, it
     * hides the crosshair, panels, toolbar and search bar and disables map touch.
     */
    fun launch() {
        if (Variables.IS_LOGGED_IN) {
            // Récupération du regId
            getRegId()

            // Récupération des favoris de l'utilisateur depuis le Web Service si pas dans la BDD locale
            if (mDatabase?.getAllPlaces().isNullOrEmpty()) getFavorites()
            else Utils.logd(TAG, "La BDD locale contient des favoris, pas de récupération")
            // Billing addresses are loaded through SettingsFragment; the payment address row
            // depends on them.
            SettingsFragment.getAddresses(null)

            // Fin de la dernière course à afficher
            if (BaseActivity.mPreferences.getString("last_trip", "") != "") Variables.BASE_ACTIVITY.showEndTripDialog()

            // Mise à jour du drawer menu
            val updateMenuIntent = Intent()
            updateMenuIntent.action = "fr.alloangerstaxi.android.updateDrawer"
            Variables.BASE_ACTIVITY.sendBroadcast(updateMenuIntent)

            mSearchbar?.setVisible()

            // Suivi de la course
            val lastTrip = BaseActivity.mPreferences.getString("current_trip", "")
            // With isSaved true, followTrip leaves the phase as it is, so at start-up it queues a
            // state check only when the phase is already the found-taxi one. Without a saved trip,
            // the check thread is started with an empty trip id and no command.
            if (lastTrip != null && lastTrip != "") followTrip(lastTrip, true)
            else runCheckCommingTripsState(false, "")

        }
        else {
            // BaseActivity calls this before the view exists; onViewCreated calls it again.
            view?.findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility = GONE
            view?.findViewById<AppCompatImageView>(R.id.crosshair_shadow)?.alpha = 0f
            mMap?.clear()
            view?.findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = GONE
            view?.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = PanelState.HIDDEN
            view?.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = false
            view?.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.shadowHeight = 0
            mIsMapTouchEnabled = false
            mToolbar?.setHidden()
            mSearchbar?.setHidden()
            mSearchbar?.fastHide()
        }
    }

    /* ----------------------------------------------------------------- */
    /* GET REGED ID                                                       */
    /* ----------------------------------------------------------------- */

    private fun getRegId() {
        // The messaging token is stored under "regId" and sent to the server; a failed task is
        // only logged.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Utils.loge("CommandFragment", "FirebaseMessaging - get token - Impossible de récupérer le token : " + task.exception)
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token = task.result
                BaseActivity.mPreferences.edit().putString("regId", token).apply()
                Utils.loge("CommandFragment", "FirebaseMessaging - get token - TOKEN = $token")
                TokenFcmRequest.updateTokenRequest(token)
            }

    }

    /**
     * The destination placeholder shows whether the server settings require a destination.
     */
    private fun updateDestHint() {
        if (Variables.SPE.settings.destinationRequired) {
            mSearchbar?.setArriveeHint(getString(R.string.dest_address_req))
        } else {
            mSearchbar?.setArriveeHint(getString(R.string.dest_address))
        }
    }

    /**
     * Builds the constraint grid with the column count Utils.calculateNbOfColumns gives for 110,
     * and hides the grid when there are no constraints. The adapter receives a new list holding
     * the same value objects as CONTRAINT_MAP, and resquestTrip later reads isChecked from those
     * objects.
     */
    private fun addConstraints() {
        // Without an application instance, nothing is built.
        val context: Context = MainApplication.getInstance()?.getApplicationContext() ?: return

        val columnCount = Utils.calculateNbOfColumns(context, 110)
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.layoutManager =
            GridLayoutManager(context, columnCount)

        if (Variables.SPE.CONTRAINT_MAP.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.adapter =
                EditableConstraintAdapter(ArrayList(Variables.SPE.CONTRAINT_MAP!!.toList()), context)
        }
    }

    /**
     * Shows only the vehicle tiles whose id exists in the server specifics, then selects the
     * configured default vehicle, or none when it is null.
     */
    private fun updateVehicles() {
        mTypeBerline?.visibility =
            if (Utils.getVehicleSpeFromId(Variables.SPE.ID.VEHICLE.BERLINE) != null) View.VISIBLE else View.GONE
        mTypeBreak?.visibility =
            if (Utils.getVehicleSpeFromId(Variables.SPE.ID.VEHICLE.BREAK) != null) View.VISIBLE else View.GONE
        mTypeMonospace?.visibility =
            if (Utils.getVehicleSpeFromId(Variables.SPE.ID.VEHICLE.MONOSPACE) != null) View.VISIBLE else View.GONE
        mTypeVan?.visibility =
            if (Utils.getVehicleSpeFromId(Variables.SPE.ID.VEHICLE.VAN) != null) View.VISIBLE else View.GONE
        mTypePmr?.visibility = if (Utils.getVehicleSpeFromId(Variables.SPE.ID.VEHICLE.PMR) != null) View.VISIBLE else View.GONE

        selectVehicleType(defaultVehicleOption())
    }

    /**
     * Stores the phase and locks the drawer closed before switching, so only the crosshair phase
     * of a logged-in user unlocks it again. Each branch sets, for its phase, the panel content,
     * panel height, touch, listener, map gestures, radar state and crosshair.
     */
    fun setPanelPhase(phase: Int) {
        PANEL_CURRENT_PHASE = phase
        Utils.loge("CommandFragment", "Changement état PANEL_CURRENT_PHASE - Nouvel état $PANEL_CURRENT_PHASE")
        BaseActivity.mDrawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        when (phase) {
            PANEL_PHASE_ACTIONS -> {
                mIsMapTouchEnabled = true
                if (mMap != null) {
                    setMyLocation(true)
                    runRadarThread()
                    mMap!!.uiSettings.isScrollGesturesEnabled = true
                    mMap!!.uiSettings.isZoomGesturesEnabled = true
                    setMapStateListener()
                }
                mHaveToRequestRadar = true
                mIsAnUpdate = false

                if (Variables.IS_LOGGED_IN) {
                    BaseActivity.mDrawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }
                // While a trip is searching, found or on board, the crosshair phase keeps it: the
                // button offers to show the order and "current_trip" stays. Otherwise the found
                // flag is reset and the saved trip id is cleared.
                if (mOrderingState == PANEL_PHASE_SEARCHING_TAXI || mOrderingState == PANEL_PHASE_FOUND_TAXI || mOrderingState == ON_BOARD) {
                    if (mTextOrderButton != null) {
                        mTextOrderButton!!.setText(fr.alloangerstaxi.android.R.string.show_order)
                    }
                    if (mTextOrderButtonDesc != null) {
                        mTextOrderButtonDesc!!.visibility = View.GONE
                    }
                } else {
                    mTaxiFound = false
                    if (mTextOrderButton != null) {
                        mTextOrderButton!!.setText(fr.alloangerstaxi.android.R.string.button_action1)
                    }
                    if (mTextOrderButtonDesc != null) {
                        mTextOrderButtonDesc!!.visibility = View.VISIBLE
                    }
                    BaseActivity.mPreferences!!.edit().putString("current_trip", "").apply()
                }

                requireView().findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = View.VISIBLE
                requireView().findViewById<MaterialCardView>(R.id.bottom_sheet_taxi)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility = View.GONE

                animateDrawerIconToBackIcon(false)
                // Showing the crosshair removes the start marker. The end marker is removed a few
                // lines below, and the route lines are cleared.
                setCrosshairVisible(true)

                requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.bottom_sheet_second_view)?.visibility = View.GONE
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelHeight(dp2px(88.0))
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setShadowHeight(0)
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                // disable touch and treat the panel as a background
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = false

                setFabVisible(mFab, true)
                hideOrderLayout(false)


                if (mEndMarker != null) {
                    mEndMarker!!.remove()
                }
                mEndMarker = null

                // Route lines from a previous order are cleared together with the destination.
                clearPolylines()
                if (mSearchbar != null) {
                    mSearchbar!!.setVisible()
                    mSearchbar!!.resetEndPlace()
                }

                if (mToolbar != null) {
                    mToolbar!!.setHidden()
                }
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility = View.GONE
                hideOrderLayout(false)
                selectVehicleType(null)
                setDefaultPassengers()
                // Also resets constraints, vehicle, passengers, price id and comment.
                reinitTripInterface()
            }

        // Both order phases refresh the destination hint and the on-account row, stop the radar,
        // and show the options sheet with touch enabled and the order panel listener. They also
        // turn the crosshair into a start marker and look up points of interest and availability
        // around the start place.
        PANEL_PHASE_COMMANDE, PANEL_PHASE_RESA -> {
            updateDestHint()
            updatePaiementEnCompte()
            // The in-app card row is shown only when that mode is offered.
            mPaymentMethodCC?.visibility = if (showPaiementCbInApp()) View.VISIBLE else View.GONE
            // Radar taxis are no longer updated while ordering.
            stopRadarThread()
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_no_coverage)?.visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(0, 0)
            mHaveToRequestRadar = false

            if (mMap != null) {
                mMap!!.uiSettings.isScrollGesturesEnabled = true
                mMap!!.uiSettings.isZoomGesturesEnabled = true
            }

            setFabVisible(mFab, false)
            setCrosshairVisible(false)
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_second_view)?.visibility = View.VISIBLE
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setShadowHeight(0)

            // enable touch and treat the panel as a bottomsheet
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
            // The order listener replaces any taxi listener left over from a pending trip.
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelSlideListener(mPanelListener)

            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            // The search bar's start place is used for the nearby points of interest and for the
            // availability request.
            SearchPoi(this@CommandFragment, mSearchbar?.startPlace)
            getAvailable(mSearchbar?.startPlace?.getLatLng())
            // An immediate order clears the reservation time. A new reservation starts at now and
            // opens the date dialog. An edited booking keeps the time set by setDataFromTripModel.
            if (phase == PANEL_PHASE_COMMANDE) {
                requireView().findViewById<RelativeLayout>(R.id.bottomsheet_head_resa)?.visibility = View.GONE
                mDateTime = 0
                showOrderLayout(fr.alloangerstaxi.android.R.string.button_action1)
            } else {
                if (phase == PANEL_PHASE_RESA && !mIsAnUpdate) {
                    val calendar = Calendar.getInstance()
                    mDateTime = calendar.timeInMillis
                    mDate?.text = Utils.timeToStrDate(mDateTime)
                    // Init with 'now' date & time
                    DateSelectDialog.newInstance(mDateTime).show(Variables.BASE_ACTIVITY!!.supportFragmentManager, "DateSelectDialog")
                }
                requireView().findViewById<RelativeLayout>(R.id.bottomsheet_head_resa)?.visibility = View.VISIBLE
                showOrderLayout(fr.alloangerstaxi.android.R.string.button_action2)
            }

            hideSubOptions()

            // With a destination, a price is requested. Otherwise the panel height is computed
            // after layout, once the views have their sizes.
            if (mEndMarker != null) {
                showPrice(true)
            } else {
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.post { refreshPanelHeight() }
            }
        }
        // Both pending phases need a saved trip id; without one, reinitUIAfterError returns to the
        // crosshair phase.
        PANEL_PHASE_SEARCHING_TAXI -> {
            hideOrderLayout(false)
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
            if (BaseActivity.mPreferences!!.getString("current_trip", "").isNullOrEmpty()) {
                reinitUIAfterError()
                return
            }
            // The saved trip id drives the searching layout and the state check.
            setSearchingTaxi(BaseActivity.mPreferences!!.getString("current_trip", "")!!)
        }
        PANEL_PHASE_FOUND_TAXI -> {
            hideOrderLayout(false)
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
            if (BaseActivity.mPreferences!!.getString("current_trip", "").isNullOrEmpty()) {
                reinitUIAfterError()
                return
            }
            // With isSaved false, followTrip builds the pending layout itself.
            followTrip(BaseActivity.mPreferences!!.getString("current_trip", "")!!,false)
        }
    }
}

    // Drops the current trip and resets the interface
    private fun reinitUIAfterError() {
        // Moves "current_trip" to "last_trip", clears it, stores the crosshair state and cancels
        // pending alerts, then rebuilds the crosshair phase. A non-empty "last_trip" makes the
        // next launch show the end trip dialog.
        mOrderingState = PANEL_PHASE_ACTIONS
        BaseActivity.mPreferences!!.edit().putString("last_trip", BaseActivity.mPreferences!!.getString("current_trip", "")).putString("current_trip", "").putInt("app_state", mOrderingState).apply()
        mTaxiFound = false
        AlertHelper.get().cancelAll()
        Utils.logw("CommandFragment","reinitUIAfterError() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        setPanelPhase(mOrderingState)
        animateDrawerIconToBackIcon(false)
    }

    /**
     * Switches to the pending trip layout. The radar is stopped, map gestures and the location
     * layer are turned off, and the crosshair and order sheet are hidden. The taxi sheet is shown
     * with a cancel action, the toolbar replaces the search bar, and the collapsed panel is 270 dp
     * high and uses the taxi listener.
     */
    fun setPendingTripUI() {
        stopRadarThread()
        mHaveToRequestRadar = false
        mTaxiFound = false
        setMyLocation(false)
        mIsMapTouchEnabled = false
        mMap?.uiSettings?.isScrollGesturesEnabled = false
        mMap?.uiSettings?.isZoomGesturesEnabled = false
        requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow)?.alpha = 0.0f
        requireView().findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = View.GONE
        requireView().findViewById<MaterialCardView>(R.id.bottom_sheet_taxi)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility = View.GONE
        mSearchbar?.setHidden()
        mToolbar?.setVisible()
        mToolbar?.setTitle(getString(fr.alloangerstaxi.android.R.string.toolbar_action3))
        mToolbar?.setBackOnClickListener {
            // An expanded panel is collapsed first, otherwise the back action goes to the activity
            if (requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            } else {
                Utils.logw("CommandFragment","setBackOnClickListener() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
                removeTaxiAndBackToDefaultPhase()
            }
        }
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setShadowHeight(0)
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelHeight(dp2px(270.0))
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelSlideListener(mPanelTaxiListener)
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    // Phase 3 => Recherche d'un taxi
    private fun setSearchingTaxi(resID: String) {
        // The state check command is queued only if the phase is still the searching one, which
        // setPanelPhase has set before calling this.
        setPendingTripUI()
        preSearchUi()
        Utils.logw("CommandFragment","setSearchingTaxi() PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        if (PANEL_CURRENT_PHASE != PANEL_PHASE_SEARCHING_TAXI) {
            return
        }
        // Check the current state of the trip
        runCheckCommingTripsState(true,resID)
    }

    // Phase 4
    fun followTrip(id: String,isSaved:Boolean?) {
        // With isSaved false, the found-taxi phase and the pending layout are set here. With true
        // or null, the caller's phase is kept, and the state check is queued only if that phase is
        // already the found-taxi one.
        mTaxiFound = true
        if (isSaved == false) {
            PANEL_CURRENT_PHASE = PANEL_PHASE_FOUND_TAXI
            setPendingTripUI()
        }
        if (mLibelle != null) mLibelle!!.visibility = View.VISIBLE
        if (mLibelle != null) mLibelle!!.text = getString(fr.alloangerstaxi.android.R.string.r_cup_ration_du_taxi)

        Utils.logw("CommandFragment","followTrip() PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        if (PANEL_CURRENT_PHASE != PANEL_PHASE_FOUND_TAXI) {
            return
        } else {
            runCheckCommingTripsState(true,id)
        }
    }

    /**
     * Pending layout showing the pre-check message while the booking is being verified.
     */
    private fun setCheckingUi() {
        setPendingTripUI()
        checkUi()
        Utils.logw("CommandFragment","setCheckingUi() PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
    }

    /**
     * Stores the searching state, shows the progress header and the searching label, and fades the
     * order layout out.
     */
    fun preSearchUi() {
        mOrderingState = PANEL_PHASE_SEARCHING_TAXI
        BaseActivity.mPreferences!!.edit().putInt("app_state", mOrderingState).apply()
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.visibility = View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.bottomsheet_taxi_progress)?.visibility = View.VISIBLE
        mLibelle?.text = getString(fr.alloangerstaxi.android.R.string.getting_a_taxi)
        if (mLibelle != null) mLibelle!!.visibility = View.VISIBLE
        hideOrderLayout(true)
    }

    /**
     * Changer la mise en page et faire patienter
     */
    private fun checkUi() {
        // The waiting state hides the cancel button, sets a 98 dp panel and disables panel touch
        // until the check ends; errorHappend turns touch back on.
        mOrderingState = PANEL_PHASE_CHECK
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_head_green) as LinearLayout?)?.visibility = View.INVISIBLE
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_progress) as RelativeLayout?)?.visibility = View.VISIBLE
        mLibelle?.text = getString(fr.alloangerstaxi.android.R.string.trip_pre_check)
        mLibelle?.visibility = View.VISIBLE
        // The order layout is hidden without animation.
        hideOrderLayout(false)
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_cancel) as LinearLayout?)?.visibility = View.GONE
        (requireView().findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout?)?.setPanelHeight(dp2px(98.0))
        (requireView().findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout).isTouchEnabled = false
    }

    /**
     * Puts the taxi header back on the progress view, hiding the green found header.
     */
    fun reinitUi() {
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_head_green) as LinearLayout?)?.visibility = View.INVISIBLE
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_progress) as RelativeLayout?)?.visibility = View.VISIBLE
    }

    /* ----------------------------------------------------------------- */
    /* PLIAGE OPTIONS                                                     */
    /* ----------------------------------------------------------------- */

    private fun showSubOptions() {
        // Expanded options: the toggle now reads "less" and the payment header is hidden.
        requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.sub_options)?.let {
            it.text = getString(R.string.less_options_libelle)
        }
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.header_payment_layout)?.let {
            it.visibility = View.GONE
        }
    }

    private fun hideSubOptions() {
        requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.sub_options)?.let {
            it.text = getString(R.string.more_options_libelle)
        }
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.header_payment_layout)?.let {
            it.visibility = View.VISIBLE
        }
    }

    /* ----------------------------------------------------------------- */
    /* SUPPRESSION/ AFFICHAGE DU LAYOUT                                   */
    /* ----------------------------------------------------------------- */

    private fun hideOrderLayout(withAnimation: Boolean?) {
        // Acts only on a visible layout. With animation, the fade out starts and the layout is set
        // GONE in the same pass. Without it, the layout is set GONE at once.
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
            if (it.visibility == View.VISIBLE) {
                if (withAnimation == true) {
                    val animation: Animation = AnimationUtils.loadAnimation(
                        MainApplication.instance!!.applicationContext, R.anim.fade_out
                    )
                    try {
                        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.startAnimation(animation)
                    } catch (e: Exception) {
                        Utils.loge("CommandFragment", "hideOrderLayout error : " + e.message)
                    }
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

   /**
    * Acts only on a GONE layout, which it shows with a fade in unless withAnimation is false. The
    * button text changes whenever a resource id is given, even if the layout was already visible.
    */
   private fun showOrderLayout(txt: Int?, withAnimation: Boolean = true) {
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
            if (it.visibility == View.GONE) {
                if (withAnimation) {
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.VISIBLE
                    }
                    val animation: Animation = AnimationUtils.loadAnimation(
                        MainApplication.instance!!.applicationContext, R.anim.fade_in
                    )
                    try {
                        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.startAnimation(animation)
                    } catch (e: Exception) {
                        Utils.loge("CommandFragment", "showOrderLayout error : " + e.message)
                    }
                } else {
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }
        if (txt != null) {
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.order_text)?.let {
                it.text = getString(txt)
            }
        }
    }

    /* ----------------------------------------------------------------- */
    /* METHODES                                                           */
    /* ----------------------------------------------------------------- */

    internal fun refreshPanelHeight() {
        // The panel height is the sum of the head, price, options, payment header, order layout
        // and progress heights, plus the reservation head when it is visible, plus 12 dp. For
        // heights of 56, 48, 40, 48, 56 and 4 px on a density 2 screen, that is 252 + 24 = 276 px.
        // Heights are 0 before layout, which is why callers post this.
        var resaHeight = 0
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.bottomsheet_head_resa)?.let {
            if (it.visibility == View.VISIBLE) {
                requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.bottomsheet_head_resa)?.let {resaHead ->
                    resaHeight = resaHead.height
                }
            }
        }
        var height = 0
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.bottomsheet_head)?.let {
            height += it.height
        }
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.price_layout)?.let {
            height += it.height
        }
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.sub_options_layout)?.let {
            height +=  it.height
        }
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.header_payment_layout)?.let {
            height += it.height
        }
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
            height += it.height
        }
        requireView().findViewById<ProgressBar>(com.welremex.tessa.demo.R.id.bottom_sheet_progress)?.let {
            height += it.height
        }
        height += resaHeight
        val heightTotal: Int = (height
                + Utils.convertDpToPixel(12, MainApplication.instance!!.applicationContext))
        requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)?.let {
            it.panelHeight = heightTotal
        }
        // The camera is recentred because its bottom padding depends on the panel height.
        newCameraCenter()
    }

    /**
     * Sets the state of the sliding panel when the layout has one.
     */
    fun setPanelState(state: SlidingUpPanelLayout.PanelState) {
        requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)?.let {
            it.panelState = state
        }
    }

    /**
     * Current sliding panel state, or null when the layout has no panel.
     */
    fun getPanelState(): SlidingUpPanelLayout.PanelState? {
        return requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)?.panelState
    }

    private fun goneProgressBar() {
        requireView().findViewById<ProgressBar>(com.welremex.tessa.demo.R.id.bottom_sheet_progress)?.let {
            it.visibility = View.GONE
        }
    }

    /** Set a progress bar visible  */
    fun setProgressVisible() {
        // Shows the spinner of the field being searched.
        if (IS_SEARCHING_FROM)
            mSearchbar?.setDepartProgressVisible()
        else
            mSearchbar?.setArriveeProgressVisible()
    }

    /**
     * Acts only on the fragment's FAB. Showing resets alpha and scale to 0 and grows the button
     * over 300 ms after a 600 ms delay. Hiding shrinks it after a 300 ms delay, and only when it
     * is not already invisible.
     */
    private fun setFabVisible(fab: View?, visible: Boolean) {
        if (fab == null || mFab == null) return

        if (visible) {

            fab.alpha = 0f
            fab.scaleX = 0f
            fab.scaleY = 0f

            if (mFab!!.alpha < 1f) {
                fab.animate()
                    .setStartDelay(600)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(BaseActivity.interpolatorIn)
                    .start()
            }
        } else {

            if (fab.id == mFab!!.id && mFab!!.alpha > 0)
                fab.animate()
                    .setStartDelay(300)
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setDuration(300)
                    .setInterpolator(BaseActivity.interpolatorOut)
                    .start()
        }
    }

    /**
     * Feeds offsets from 0 to 1, or from 1 to 0, into drawerToggle.onDrawerSlide over 500 ms, so
     * the toggle icon changes as if the drawer were sliding. Only the change to the back icon
     * enables the home-as-up button.
     */
    private fun animateDrawerIconToBackIcon(toBack: Boolean) {
        val anim: ValueAnimator =
            if (toBack) {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                Variables.BASE_ACTIVITY.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                valueAnimator
            } else {
                ValueAnimator.ofFloat(1f, 0f)
            }
        anim.addUpdateListener { valueAnimator ->
            val slideOffset = valueAnimator.animatedValue as Float
            BaseActivity.drawerToggle.onDrawerSlide(BaseActivity.mDrawerLayout as View, slideOffset)
        }
        anim.apply {
            interpolator = DecelerateInterpolator()
            duration = 500
            start()
        }
    }

    /**
     * Fades the toolbar title out upward over 300 ms. It then replaces the title with the
     * libelle_found text, drops it 16 dp below without animation and slides it back to 0.
     * Meanwhile the label shown in the panel, either the found one or mLibelle, is hidden and
     * moved up 16 dp.
     */
    private fun hideToolbarTitle() {
        mToolbar!!.title.animate()
            .setStartDelay(150)
            .alpha(0f)
            .y(
                Utils.convertDpToPixel(
                    -16,
                    Variables.BASE_ACTIVITY
                ).toFloat()
            )
            .setDuration(300)
            .setInterpolator(BaseActivity.interpolatorOut)
            .withEndAction {
                // The title takes the text currently shown in the found label.
                mToolbar?.setTitle(requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found).text.toString())
                // Move the title below without animation, then slide it back in
                mToolbar!!.title.animate()
                    .y(
                        Utils.convertDpToPixel(
                            16,
                            Variables.BASE_ACTIVITY
                        ).toFloat()
                    )
                    .setDuration(0)
                    .setStartDelay(0)
                    .withEndAction {
                        mToolbar!!.title.animate()
                            .alpha(1f)
                            .y(0f)
                            .setDuration(300)
                            .setInterpolator(BaseActivity.interpolatorIn)
                            .start()
                    }.start()
            }.start()
        if (mTaxiFound) {
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found)?.visibility = View.GONE
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found).animate()
                .y(
                    Utils.convertDpToPixel(
                        -16,
                        Variables.BASE_ACTIVITY
                    ).toFloat()
                )
                .setDuration(300)
                .setInterpolator(BaseActivity.interpolatorOut)
                .start()
        } else {
            mLibelle?.visibility = View.GONE
            mLibelle!!.animate()
                .y(
                    Utils.convertDpToPixel(
                        -16,
                        Variables.BASE_ACTIVITY
                    ).toFloat()
                )
                .setDuration(300)
                .setInterpolator(BaseActivity.interpolatorOut)
                .start()
        }
    }

    /**
     * Fades the title downward, then sets it to the start marker title and slides it back to 0.
     * The start marker must exist when the first animation ends.
     */
    private fun showToolbarTitle() {
        mToolbar?.title!!.animate()
            .setStartDelay(150)
            .alpha(0f)
            .y(
                Utils.convertDpToPixel(
                    16,
                    Variables.BASE_ACTIVITY
                ).toFloat()
            )
            .setDuration(300)
            .setInterpolator(BaseActivity.interpolatorIn)
            .withEndAction {
                mToolbar!!.setTitle(mStartMarker!!.title)
                mToolbar!!.title.animate()
                    .alpha(1f)
                    .y(0f)
                    .setDuration(300)
                    .setInterpolator(BaseActivity.interpolatorOut)
                    .start()
            }.start()
    }

    /*  -------  FONCTIONS BASEACTIVITY  -------- */
    fun closeAddressSearch() {
        // An empty field cancels the choice. For the start field the screen goes back to the
        // crosshair phase; for the destination the end marker is removed. The overlay then closes
        // and the search session ends.
        val isCurrentAddressEmpty: Boolean = mAddressEditText?.text?.length == 0

        if (isCurrentAddressEmpty) {
            if (IS_SEARCHING_FROM) {
                Utils.logw(FR_TAG, "closeAddressSearch() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
                setPanelPhase(PANEL_PHASE_DEFAULT)
            } else {
                mEndMarker?.remove()
                mEndMarker = null
            }
        }

        // endSession true clears the Places session token.
        setSearchAddress(false, true)

        mSearchbar?.setVisible()

        newCameraCenter()
    }

    /**
     * Posts the return to the crosshair phase, so it runs after the current main-thread work.
     */
    fun backToDefaultPhase() {
        Utils.logw(FR_TAG, "backToDefaultPhase() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        runOnUI { setPanelPhase(PANEL_PHASE_DEFAULT) }
    }

    /**
     * Removes the assigned taxi marker and returns to the crosshair phase on the main thread;
     * radar taxis are not touched here.
     */
    fun removeTaxiAndBackToDefaultPhase() {
        runOnUI {
            if (mTaxiMarker != null) {
                if (mTaxiMarker!!.marker != null) {
                    mTaxiMarker!!.marker?.remove()
                }
            }

            mTaxiMarker = null

            Utils.logw(FR_TAG, "removeTaxiAndBackToDefaultPhase() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
            setPanelPhase(PANEL_PHASE_DEFAULT)
        }
    }

    /**
     * Saves the fix as the last position. In the crosshair phase only, the camera also pans there,
     * keeping the current zoom.
     */
    fun setLocation(location: Location?) {
        if (location == null) return
        if (mMap == null) return

        val latLng = LatLng(location.latitude, location.longitude)

        BaseActivity.mPreferences.edit().putDouble(Variables.MY_LOCATION.LAST_POS_LAT, location.latitude)
            .putDouble(Variables.MY_LOCATION.LAST_POS_LNG, location.longitude).apply()

        if (PANEL_CURRENT_PHASE == PANEL_PHASE_DEFAULT) {
            val cameraPosition = CameraPosition.Builder().target(latLng)
                .zoom(mMap!!.cameraPosition.zoom).build()
            mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    /*
       **********
       * CALL TAXI ANIMATIONS
       **********
    */

    fun setSearchAddress(isSearching: Boolean, endSession: Boolean) {
        // Opening creates the search pager on first use and replays the current text. It slides
        // the address container down and the result card up, and hides the order layout. When the
        // card's animation ends, it focuses the container and shows the keyboard. Closing may end
        // the session, hides the keyboard and slides both views out. It sets the views GONE when
        // their animations end and restores the order layout in the order phases.
        IS_SEARCHING_ADDRESS = isSearching
        if (isSearching) {
            if (searchViewPager == null) {
                searchViewPager = SearchViewPager(this, requireView())
                Utils.loge("CommandFragment", "searchText setSearchAddress")
                mAddressText?.let { searchViewPager?.searchText(it) }
            }

            val top_to_bottom: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_top_to_bottom)
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.startAnimation(top_to_bottom)

            val bottom_to_top: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_bottom_to_top_100)
            bottom_to_top.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container).requestFocus()
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container).findFocus(), InputMethodManager.SHOW_IMPLICIT)
                }
            })

            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.visibility = View.VISIBLE
            hideOrderLayout(true)
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.startAnimation(bottom_to_top)
        } else {
            if (endSession) {
                Utils.loge("CommandFragment", "Fin de la session, sessionToken mis à null")
                Utils.sessionToken = null
            }

            val imm = Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mAddressEditText?.windowToken, 0)

            val top_to_out: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_top_to_out)
            top_to_out.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.visibility = View.GONE
                }
            })
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.startAnimation(top_to_out)

            val top_to_bottom: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_top_to_bottom_100)
            top_to_bottom.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.visibility = View.GONE
                }
            })
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.startAnimation(top_to_bottom)

            mSearchbar?.setVisible()

            if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE || PANEL_CURRENT_PHASE == PANEL_PHASE_RESA) {
                showOrderLayout(null, true)
            }
        }
    }

    /**
     * The start field is always updated. Outside the crosshair phase a start marker is also
     * placed, and a new price is requested when there is a destination. In the crosshair phase the
     * crosshair marks the start, so no marker is drawn.
     */
    private fun onStartPlaceChosen(model: PlaceModel?) {
        isFromSearch = true
        setStartPlace(model)
        if (PANEL_CURRENT_PHASE != PANEL_PHASE_ACTIONS) {
            setStartMarker(model)
            if (mEndMarker != null) {
                showPrice(true)
            }
        }
        // In the crosshair phase the camera goes to the place; in the other phases it frames the
        // markers.
        newCameraCenter(true, model)
    }

    /**
     * The destination marker is draggable, and setEndMarker hides it in the crosshair phase; only
     * the order phases ask for a price.
     */
    private fun onEndPlaceChosen(place: PlaceModel) {
        mSearchbar?.setEndPlace(place)
        setEndMarker(place, true)

        if (PANEL_CURRENT_PHASE != PANEL_PHASE_ACTIONS)
            showPrice(true)

        newCameraCenter(false)
    }

    /**
     * Resolves a place model into an address and sends it to the start or end listener.
     */
    fun setSearchBarFromPlaceModel(placeModel: PlaceModel, isFrom: Boolean) {
        if (isFrom) {
            // Uses the context of the instance stored in the companion, which onAttach keeps up to
            // date.
            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerFrom)
        } else {
            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerTo)
        }
    }

    /**
     * Fetches id, name, types, coordinates and address for the Place id within the current session
     * token. A place without types or coordinates ends silently. The session token is cleared
     * after any successful fetch and after an ApiException failure.
     */
    fun setSearchBarFromPlaceId(placeId: String?, isFrom: Boolean) {
        if (placeId == null) {
            return
        }

        // Specify the fields to return.
        val placeFields: List<Place.Field> = listOf(
            Place.Field.ID, Place.Field.NAME, Place.Field.TYPES, Place.Field.LAT_LNG,
            Place.Field.ADDRESS
        )

        Utils.loge("CommandFragment", "placeId = $placeId")
        // Construct a request object, passing the place ID and fields array.
        val request: FetchPlaceRequest =
            FetchPlaceRequest.builder(placeId, placeFields)
                .setSessionToken(Utils.sessionToken)
                .build()

        placesClient?.fetchPlace(request)?.addOnSuccessListener { response ->
            try {
                val place: Place = response.place

                Utils.logd("CommandFragment", "Place found: " + place.name!!)

                val latLng: LatLng? = place.latLng

                val placeModel = PlaceModel()
                val types = place.types
                if (types != null) {
                    for (type in types) {
                        // A point of interest keeps the Places name and is flagged as POI.
                        if (type === Place.Type.POINT_OF_INTEREST) {
                            placeModel.name = place.name
                            placeModel.isPOI = true
                        }
                    }
                    if (latLng != null) {
                        placeModel.placeId = place.id
                        placeModel.latitude = latLng.latitude
                        placeModel.longitude = latLng.longitude

                        Utils.logd("CommandFragment", "Place after fetch: $placeModel")

                        if (isFrom) {
                            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerFrom)
                        } else {
                            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerTo)
                        }
                    }
                }
            } catch (e: RuntimeException) {
                Utils.loge(
                    "CommandFragment",
                    "Une erreur est survenue lors de la récupération de l'adresse : " + e.message
                )
            } finally {
                Utils.sessionToken = null
                Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null")
            }
        }?.addOnFailureListener { exception: Exception ->
            if (exception is ApiException) {
                val statusCode = exception.statusCode
                Utils.loge(
                    "CommandFragment",
                    "Place not found: " + exception.message + " - Status code = " + statusCode
                )
                try {
                    // Shows a snackbar on the activity content when it can; any exception falls
                    // back to a long Toast.
                    SnackBar(requireActivity().findViewById(android.R.id.content))
                        .show(getString(R.string.error_req), Toast.LENGTH_SHORT)
                } catch (e: Exception) {
                    Toast.makeText(context, getString(R.string.error_req), Toast.LENGTH_LONG)
                        .show()
                }
                Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null")
                Utils.sessionToken = null
            }
        }
    }

    /**
     * Replaces the start marker with a green one at the place. Its title is the start string used
     * by the drag listener, and its tag holds the Place id, which showPrice sends along with the
     * coordinates.
     */
    private fun setStartMarker(placeModel: PlaceModel?, placeIsDraggable: Boolean = false) {
        if (placeModel == null) {
            return
        }

        val placeId = placeModel.placeId
        Utils.loge("CommandFragment","setStartMarker | PlaceId = $placeId")

        // Add a marker for the given place
        val markerOptions = MarkerOptions()
            .position(placeModel.getLatLng())
        markerOptions.draggable(placeIsDraggable)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_green))
        // The old marker is removed before the new one is added, so at most one start marker
        // exists.
        mStartMarker?.remove()
        mStartMarker = null
        markerOptions.title(requireContext().getString(R.string.start))
        mStartMarker = mMap?.addMarker(markerOptions)
        mStartMarker?.let {
            // A null Place id leaves the tag unset, and showPrice then sends no start id.
            if (placeId != null) it.tag = placeId
        }
    }

    /**
     * Sets the given place as the current starting point in the searchbar
     *
     * @param placeModel
     *      The place to set as current starting point
     * @param preCommand
     *      If true and the panel is in phase 1 or 2, the POI around the place
     *      and the available taxis are searched
     * */
    private fun setStartPlace(placeModel: PlaceModel?, preCommand: Boolean = true) {
        // With preCommand false, as when a booking is loaded, the point of interest and
        // availability searches are skipped.
        mSearchbar?.setStartPlace(placeModel)
        // On affiche les POI dans le périmètre du point de départ
        if(preCommand && (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE || PANEL_CURRENT_PHASE == PANEL_PHASE_RESA)) {
            SearchPoi(this, placeModel)
            getAvailable(placeModel?.getLatLng())
        }
    }

    /**
     * Replaces the destination marker with a red one tagged with the Place id, visible only in the
     * order phases.
     */
    private fun setEndMarker(placeModel: PlaceModel?, placeIsDraggable: Boolean) {
        if (placeModel == null) {
            return
        }

        val placeId = placeModel.placeId
        Utils.loge("CommandFragment","setEndMarker | PlaceId = $placeId")

        // Add a marker for the given place
        val markerOptions = MarkerOptions()
            .position(placeModel.getLatLng())
        markerOptions.draggable(placeIsDraggable)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_red))
        mEndMarker?.remove()
        mEndMarker = null
        markerOptions.title(requireContext().getString(R.string.dest))
        mEndMarker = mMap?.addMarker(markerOptions)
        mEndMarker?.let {
            if (placeId != null) it.tag = placeId
        }
        mEndMarker?.apply {
            alpha = if (
                PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE ||
                PANEL_CURRENT_PHASE == PANEL_PHASE_RESA
            ) 1f
            else 0f
        }
    }

    /**
     * Posts the place as a favourite. The street falls back to the place name when it is empty.
     * Response codes 1 to 3 each pick a message, and any other code gives the not-found one.
     */
    fun addFavoriteWith(placeModel: PlaceModel?) {
        Utils.logi("CommandFragment", "add favorite With placeModel : $placeModel")
        if (placeModel == null) return

        val streetName = if (placeModel.street == "") placeModel.name else placeModel.street
        Network.request(
            Network.Builder
                .post(URL.FAVORITES)
                .setTag(UrlTag.FAVORITES)
                .setContentType("multipart/form-data")
                .addHeaders("Authorization", "Basic ${Network.getAuthStr()}")
                .addBodyParameter("placeId", placeModel.placeId)
                .addBodyParameter("name", "${placeModel.givenName}")
                .addBodyParameter("number", "${placeModel.number}")
                .addBodyParameter("street", "$streetName")
                .addBodyParameter("city", "${placeModel.city}")
                .addBodyParameter("zipcode", "${placeModel.zipCode}")
                .addBodyParameter("latitude", "${placeModel.latitude}")
                .addBodyParameter("longitude", "${placeModel.longitude}")
        ).getAsJSONObject(object: JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                Utils.logi("CommandFragment", "add favorite response : $response")

                val message = when(response.getInt("code")) {
                    1 -> R.string.on_add_favorites_success
                    2 -> R.string.on_add_favorites_already_exists
                    3 -> R.string.on_add_favorites_already_favorite
                    else -> R.string.on_add_favorites_not_found
                }
                // The favourite the server created is kept in the local database too.
                if (message == R.string.on_add_favorites_success) FavoriteResponseListener(placeModel, this@CommandFragment).onResponse(response)

                // The result message is shown on the fragment's own view.
                SnackBar(requireView()).show(getString(message), Snackbar.LENGTH_LONG)
            }

            // A network failure shows the error detail in a snackbar.
            override fun onError(anError: ANError) {
                anError.printStackTrace()
                anError.errorBody?.let { body ->
                    Utils.loge("CommandFragment", "response code : ${anError.errorCode}")
                    Utils.loge("CommandFragment", "response : $body")
                }
                SnackBar(requireView()).show("An error happened: ${anError.errorDetail}", Snackbar.LENGTH_LONG)
            }
        })
    }

    /**
     * Availability is requested only when multiple groups are enabled in the settings and a
     * position is known. The response goes to AvailableResponseListener.
     */
    private fun getAvailable(latLng: LatLng?) {
        if(!Variables.SPE.settings.multiGroups) {
            return
        }
        if(latLng == null) return
        AvailableRequest.getAvailable(latLng, AvailableResponseListener(latLng, this))
    }

    /**
     * Default vehicle id from the specifics; null when none is configured.
     */
    private fun defaultVehicleOption(): Int? = Variables.SPE.defaultVehicleOption

    /**
     * First resets all five tiles to the neutral colour, then highlights the requested one and
     * stores its value. Asking for the value already selected clears it, so a second tap on the
     * same tile deselects. A type missing from VEHICLE_MAP while nothing is selected also matches
     * that first branch, because null equals null, and leaves every tile neutral.
     */
    private fun selectVehicleType(vehicleType: Int?) {
        Utils.logd("CommandFragment", "selectVehicleType() : vehicleType = $vehicleType - specifVehicle = ${specifVehicle?.label}")
        mTypeBerlineText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBerlineImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBerlineCheck?.visibility = View.GONE
        mTypeBerlineView?.setBackgroundResource(0)
        mTypeBreakText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBreakImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBreakCheck?.visibility = View.GONE
        mTypeBreakView?.setBackgroundResource(0)
        mTypeMonospaceText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeMonospaceImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeMonospaceCheck?.visibility = View.GONE
        mTypeMonospaceView?.setBackgroundResource(0)
        mTypeVanText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeVanImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeVanCheck?.visibility = View.GONE
        mTypeVanView?.setBackgroundResource(0)
        mTypePmrText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypePmrImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypePmrCheck?.visibility = View.GONE
        mTypePmrView?.setBackgroundResource(0)
        when {
            vehicleType != null && specifVehicle == getSpeVehicleFromId(vehicleType) -> specifVehicle = null
            vehicleType != null && vehicleType == Variables.SPE.ID.VEHICLE.BERLINE -> {
                mTypeBerlineText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBerlineImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBerlineCheck?.visibility = View.VISIBLE
                mTypeBerlineView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(Variables.SPE.ID.VEHICLE.BERLINE)
            }
            vehicleType != null && vehicleType == Variables.SPE.ID.VEHICLE.BREAK -> {
                mTypeBreakText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBreakImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBreakCheck?.visibility = View.VISIBLE
                mTypeBreakView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(Variables.SPE.ID.VEHICLE.BREAK)
            }
            vehicleType != null && vehicleType == Variables.SPE.ID.VEHICLE.MONOSPACE -> {
                mTypeMonospaceText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeMonospaceImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeMonospaceCheck?.visibility = View.VISIBLE
                mTypeMonospaceView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(Variables.SPE.ID.VEHICLE.MONOSPACE)
            }
            vehicleType != null && vehicleType == Variables.SPE.ID.VEHICLE.VAN -> {
                mTypeVanText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeVanImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeVanCheck?.visibility = View.VISIBLE
                mTypeVanView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(Variables.SPE.ID.VEHICLE.VAN)
            }
            vehicleType != null && vehicleType == Variables.SPE.ID.VEHICLE.PMR -> {
                mTypePmrText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypePmrImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypePmrCheck?.visibility = View.VISIBLE
                mTypePmrView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(Variables.SPE.ID.VEHICLE.PMR)
            }
            else -> specifVehicle = null // null or invalid value
        }
        Utils.logd("CommandFragment", "Nouveau vehicule sélectionné - specifVehicle = ${specifVehicle?.label}")
    }

    // TPE PUSH DRIVER offline + paiement en compte éventuel
    internal fun updatePayments() {

        /* -- Ajout toutes les modes de paiement qui doivent être affichées -- */

        mPaymentMethod?.visibility = if (showPaiementABord()) View.VISIBLE else View.GONE
        // Each payment row is shown only when its id is in the server payment list; the in-app
        // card row also needs the akosCbEnabled flag checked in showPaiementCbInApp.
        mPaymentEspeces?.visibility = if (showPaiementEspeces()) View.VISIBLE else View.GONE
        mPaymentCbOnBoard?.visibility = if (showPaiementCbOnboard()) View.VISIBLE else View.GONE
        mPaymentAmex?.visibility = if (showPaiementAmex()) View.VISIBLE else View.GONE
        mPaymentMethodCC?.visibility = if (showPaiementCbInApp()) View.VISIBLE else View.GONE

        // The on-account check runs before the default is picked, because defaultMethodPayment
        // reads the paymentInAccountActivated flag that this check sets.
        updatePaiementEnCompte()
        selectDefaultPayment()
    }

    // Without a configured default: 1 (paiement en compte) if allowed, else 94 (CB in-app) if available, else -1
    private fun defaultMethodPayment(): Int {
        val dpm = Variables.SPE.defaultPaymentOption
        // A server default always wins; the fallback applies only when none is configured.
        return if (dpm == null) {
            if(showPaiementEnCompte() && paymentInAccountActivated)
                PAYMENT_ACCOUNT
            else if (showPaiementCbInApp())
                PAYMENT_CC
            else
                -1
        } else {
            dpm
        }
    }

    /**
     * Serialized card holder read from the "akoscb_user" preference; null when absent.
     */
    private fun akosCbUser(): String? = BaseActivity.mPreferences.getString("akoscb_user", null)

    /**
     * A stored "paiement_method" wins over the default, including a stored -1, which keeps the
     * selection empty. Each mode is used only if it is still offered, and otherwise nothing is
     * selected. For example, a stored cash choice after cash has left the server list ends in
     * onNoPaymentClick.
     */
    private fun selectDefaultPayment() {
        val paymentMethod = BaseActivity.mPreferences.getInt("paiement_method",defaultMethodPayment())
        Utils.logw(TAG, "selectDefaultPayment $paymentMethod")
        when (paymentMethod) {
            PAYMENT_ESPECES -> if (showPaiementEspeces()) {selectPaiementEspeces()} else {onNoPaymentClick()}
            PAYMENT_CB -> if (showPaiementCbOnboard()) {selectPaiementCbOnBoard()} else {onNoPaymentClick()}
            PAYMENT_AMEX -> if (showPaiementAmex()) {selectPaiementAmex()} else {onNoPaymentClick()}
            PAYMENT_CC -> if (showPaiementCbInApp()) { selectPaiementCbInApp(true) } else {onNoPaymentClick()}
            // On-account payment needs the mode to be offered and the current time to fall in the
            // profile's allowed days and hours.
            PAYMENT_ACCOUNT -> if (showPaiementEnCompte() && activatePaiementEnCompte(Date().time)) { selectPaiementEnCompte() } else {onNoPaymentClick()}
            Variables.SPE.ID.PAYMENT.A_BORD -> if (showPaiementABord()) {selectPaiementABord()} else {onNoPaymentClick()}
            else -> onNoPaymentClick()
        }
    }

    /**
     * Selection made by the user. An unavailable mode shows a blocked toast and keeps the current
     * choice. The in-app card opens the card popup or the card screen, -1 clears the choice, and
     * any other value does nothing.
     */
    internal fun checkSelectedPayment(paymentSel : Int?){
        Utils.logw(TAG, "checkSelectedPayment : $paymentSel")
        when(paymentSel){
            Variables.SPE.ID.PAYMENT.A_BORD -> if (showPaiementABord()) {selectPaiementABord()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            PAYMENT_ESPECES -> if (showPaiementEspeces()) {selectPaiementEspeces()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            PAYMENT_CB -> if (showPaiementCbOnboard()) {selectPaiementCbOnBoard()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            PAYMENT_AMEX -> if (showPaiementAmex()) {selectPaiementAmex()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            PAYMENT_CC -> if (showPaiementCbInApp()) {selectPaiementCbInApp(false)} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            PAYMENT_ACCOUNT -> if (showPaiementEnCompte() && activatePaiementEnCompte(Date().time)) { selectPaiementEnCompte() } else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            -1 -> onNoPaymentClick()
        }
    }

    /**
     * Each select method stores the mode in "paiement_method", sets selectedPaymentMethod,
     * highlights the row and updates the header. The next selectDefaultPayment reuses the stored
     * value.
     */
    private fun selectPaiementABord(){
        Utils.loge(TAG, "selectPaiementABord()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", Variables.SPE.ID.PAYMENT.A_BORD).apply()
        selectedPaymentMethod = Variables.SPE.ID.PAYMENT.A_BORD
        updatePaymentUI(true, false, false, false, false, false)
        changeHeaderPaymentInfos(Variables.SPE.ID.PAYMENT.A_BORD)
    }

    private fun selectPaiementEspeces(){
        Utils.loge(TAG, "selectPaiementEspeces()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", PAYMENT_ESPECES).apply()
        selectedPaymentMethod = PAYMENT_ESPECES
        updatePaymentUI(false,true,false,false,false,false)
        changeHeaderPaymentInfos(PAYMENT_ESPECES)
    }

    private fun selectPaiementCbOnBoard(){
        Utils.loge(TAG, "selectPaiementCbOnBoard()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", PAYMENT_CB).apply()
        selectedPaymentMethod = PAYMENT_CB
        updatePaymentUI(false,false,true,false,false,false)
        changeHeaderPaymentInfos(PAYMENT_CB)
    }

    private fun selectPaiementAmex(){
        Utils.loge(TAG, "selectPaiementAmex()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", PAYMENT_AMEX).apply()
        selectedPaymentMethod = PAYMENT_AMEX
        updatePaymentUI(false,false,false,false,false,true)
        changeHeaderPaymentInfos(PAYMENT_AMEX)
    }

    private fun selectPaiementEnCompte(){
        Utils.loge(TAG, "selectPaiementEnCompte()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", PAYMENT_ACCOUNT).apply()
        selectedPaymentMethod = PAYMENT_ACCOUNT
        updatePaymentUI(false,false,false,false,true,false)
        changeHeaderPaymentInfos(PAYMENT_ACCOUNT)
    }

    /**
     * On-account payment is offered when the stored profile JSON has deferredPayment equal to 1;
     * with no profile it is not offered.
     */
    private fun showPaiementEnCompte(): Boolean{
        var lbProfile: Profile? = null
        val gson = Gson()
        // The profile is parsed on every call, so a newly stored profile counts at once.
        val json = BaseActivity.mPreferences.getString("profile", null)
        if (json != null) {
            lbProfile = gson.fromJson(json, Profile::class.java)
        }
        return lbProfile?.deferredPayment == 1
    }

    private fun showPaiementABord(): Boolean = Utils.getPaymentSpeFromId(Variables.SPE.ID.PAYMENT.A_BORD) != null

    /**
     * The in-app card needs both the server payment entry and the akosCbEnabled flag.
     */
    private fun showPaiementCbInApp(): Boolean = Utils.getPaymentSpeFromId(PAYMENT_CC) != null && prefs.akosCbEnabled

    private fun showPaiementCbOnboard(): Boolean = Utils.getPaymentSpeFromId(PAYMENT_CB) != null

    private fun showPaiementAmex(): Boolean = Utils.getPaymentSpeFromId(PAYMENT_AMEX) != null

    private fun showPaiementEspeces(): Boolean = Utils.getPaymentSpeFromId(PAYMENT_ESPECES) != null

    /**
     * Allowed when the day is among the profile's allowed days and either there is no timetable or
     * the formatted time passes Utils.isTimeBetweenTwoTime for at least one range. The result is
     * stored in paymentInAccountActivated, and without a profile the method returns false.
     */
    private fun activatePaiementEnCompte(timeMillis: Long): Boolean{
        var result = false
        var lbProfile: Profile? = null
        val gson = Gson()
        val json = BaseActivity.mPreferences.getString("profile", null)
        if (json != null) {
            lbProfile = gson.fromJson(json, Profile::class.java)
        }
        if (lbProfile == null) return false

        // The day check comes first; a refused day gives false whatever the timetable says.
        if (Utils.isAllowedDay(lbProfile.allowedDays, Utils.getDay(timeMillis))){
            val timeTables = lbProfile.timetables
            val items = timeTables?.items
            // No timetable, or an empty one, allows any time on an allowed day.
            result = if(timeTables == null || items.isNullOrEmpty()){
                true
            }else{
                items.firstOrNull { Utils.isTimeBetweenTwoTime(it.start, it.end, Utils.getFormattedTime(timeMillis)) } != null
            }
        }
        Utils.loge(TAG, "Paiement en facturation ${if (result) "activé" else "désactivé"}")
        paymentInAccountActivated = result
        return result
    }

    // Highlights the selected payment method and greys out the disabled ones
    private fun updatePaymentUI(aBord : Boolean, especes: Boolean, cbOnBoard: Boolean, CBInApp : Boolean, enCompte: Boolean, amex: Boolean){
        // The arguments are positional, in the order on board, cash, card on board, in-app card,
        // on account, Amex; selectPaiementAmex passes true only in the last place. The chosen row
        // turns to the accent colour and the others take the normal control colour.
        mPaymentMethodText?.setTextColor(
                ContextCompat.getColor(
                        requireContext(),
                        if (aBord) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentMethodImage?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (aBord) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentEspecesText?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (especes) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
            )
        )
        mPaymentEspecesImage?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (especes) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentCbOnBoardText?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (cbOnBoard) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
            )
        )
        mPaymentCbOnBoardImage?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (cbOnBoard) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentAmexText?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (amex) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
            )
        )
        mPaymentAmexImage?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (amex) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        // A disabled in-app card row is greyed whatever the argument, and so is a disabled
        // on-account row below, so an unusable mode never looks selected.
        if (mPaymentMethodCC?.isEnabled == true){
            mPaymentMethodCCImage?.setColorFilter(
                    ContextCompat.getColor(
                            requireContext(),
                            if (CBInApp) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
            mPaymentMethodCCText?.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            if (CBInApp) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
        }else {
            mPaymentMethodCCImage?.setColorFilter(ContextCompat.getColor(requireContext(),R.color.grey_450), PorterDuff.Mode.SRC_ATOP)
            mPaymentMethodCCText?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_450
                )
            )
        }
        if (mPaymentMethodEnCompte?.isEnabled == true){
            mPaymentMethodEnCompteText?.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            if (enCompte) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
            mPaymentMethodEnCompteImage?.setColorFilter(
                    ContextCompat.getColor(
                            requireContext(),
                            if (enCompte) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
        }else {
            mPaymentMethodEnCompteText?.setTextColor(ContextCompat.getColor(requireContext(),R.color.grey_450))
            mPaymentMethodEnCompteImage?.setColorFilter(ContextCompat.getColor(requireContext(),R.color.grey_450))
        }
    }

    /**
     * With auto true the method works silently: it selects the preferred or only card and never
     * opens a screen. With auto false it opens the card popup, or the card screen when there are
     * no cards. isSelected false only refreshes the card display without storing the mode, as
     * getAkoscbUser does after a reload.
     */
    fun selectPaiementCbInApp(auto: Boolean, isSelected: Boolean = true) {
        loge(TAG, "selectPaiementCbInApp - auto = $auto")
        if (AkosCbRequest.isAkosCBUser) {
            akosCbUser()?.let { user ->
                try {
                    val akosCbUser = Gson().fromJson(user, AkoscbUser::class.java)
                    val cards = akosCbUser.visiblesCards
                    loge(TAG, "selectPaiementCbInApp - visibles cards = $cards")
                    // A holder without visible cards gets the add-card prompt; when the user
                    // tapped the row, the card screen also opens.
                    if (cards.isNullOrEmpty()) {
                        loge(TAG, "selectPaiementCbInApp - Aucune CB ajoutée")
                        mPaymentMethodCCImage?.setImageResource(R.drawable.ic_add_credit_card_wrapped)
                        mPaymentMethodCCText?.text =
                            mFragment?.getString(R.string.no_credit_card_saved)

                        if (!auto)
                            startActivity(Intent(context, CreditCardsActivity::class.java))
                    } else if (cards.isNotEmpty()) {
                        logw(
                            TAG, "selectPaiementCbInApp : ${
                                if (cards.size == 1)
                                    "Une carte de crédit a été trouvée"
                                else
                                    "Plusieurs cartes de crédit ont " +
                                            "étés trouvées"
                            }"
                        )

                        // A holder with cards gets the row enabled.
                        mPaymentMethodCC?.isEnabled = true

                        if (!auto) {
                            logw(
                                TAG,
                                "selectPaiementCbInApp : Ouverture du menu avec les CB"
                            )

                            // Popup items are "alias expiry" strings and are matched back on the
                            // same text, so two cards with equal alias and expiry resolve to the
                            // last one in the list.
                            val menu = PopupMenu(BASE_ACTIVITY, mPaymentMethodCC!!)

                            for (card in cards) {
                                menu.menu.add(
                                    "${card.alias} ${longToCbExpStrDate(
                                        card.expirationDate
                                    )}"
                                )
                            }

                            menu.setOnMenuItemClickListener { item: MenuItem ->
                                var cardSelected: Card? = null

                                for (card in cards) {
                                    val expirationDate =
                                        longToCbExpStrDate(card.expirationDate)

                                    if ("${card.alias} $expirationDate" contentEquals item.title)
                                        cardSelected = card
                                }

                                // Picking a card that is not yet preferred asks the server to make
                                // it the default, with a toast.
                                if (cardSelected != null) {
                                    if (isSelected) updatePaymentUI(
                                        false,
                                        false,
                                        false,
                                        true,
                                        false,
                                        false
                                    )

                                    if (cardSelected.preferredCard != true) {
                                        changeDefaultCard(cardSelected, true)
                                    }
                                }

                                false
                            }

                            menu.show()
                        } else {
                            // The preferred card becomes the selection. With cards A and B and B
                            // preferred, B is selected. A single card A with no preferred one is
                            // still selected, then sent as the new default below. Two cards with
                            // no preferred one leave nothing selected.
                            var preferedCard: Card? = null;
                            for (card in cards) {
                                if (card.preferredCard == true)
                                    preferedCard = card;
                            }

                            if (preferedCard != mCCSelected) {
                                mCCSelected = preferedCard
                            }

                            if (mCCSelected == null && cards.size == 1)
                                mCCSelected = cards[0]

                            if (!cards.contains(mCCSelected)) {
                                mCCSelected = if (cards.size == 1) cards[0] else null
                            }

                            if (mCCSelected != null) {
                                if (isSelected)
                                    updatePaymentUI(
                                        false,
                                        false,
                                        false,
                                        true,
                                        false,
                                        false
                                    )

                                // A card not yet preferred is sent to the server as the new
                                // default, with a toast, and the row text is left unchanged. An
                                // already preferred card makes the row show its icon, alias,
                                // expiry and last digits.
                                if (mCCSelected?.preferredCard != true) {
                                    changeDefaultCard(mCCSelected, true)
                                } else {
                                    // Placeholder shown when the card has no last digits.
                                    var lastDigits: String? = "XXXX XXXX XXXX XXXX"
                                    if (mCCSelected?.lastDigits != null)
                                        lastDigits = mCCSelected?.lastDigits
                                    val expirationDate =
                                        longToCbExpStrDate(
                                            mCCSelected?.expirationDate
                                        )

                                    mPaymentMethodCCImage?.setImageResource(
                                        CreditCardUtils.getIconByType(mCCSelected?.type)
                                    )

                                    mPaymentMethodCCText?.text = String.format("%s %s\n%s", mCCSelected?.alias, expirationDate, lastDigits)
                                }
                            } else {
                                // No card could be chosen, so the row asks the user to pick one.
                                logw(TAG, "selectPaiementCbInApp : aucune CB préférée")
                                mPaymentMethodCCImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                                mPaymentMethodCCText?.text =
                                    mFragment?.getString(R.string.no_credit_card_selected)
                            }
                        }
                    }

                    // 94: in-app credit card payment
                    if (isSelected) {
                        BaseActivity.mPreferences.edit().putInt("paiement_method", PAYMENT_CC).apply()
                        selectedPaymentMethod = PAYMENT_CC
                    }

                    // The header follows the in-app card whenever it is the current mode, even
                    // when isSelected is false.
                    if (selectedPaymentMethod != null && selectedPaymentMethod == PAYMENT_CC)
                        changeHeaderPaymentInfos(PAYMENT_CC);
                } catch (e: Exception) {
                    loge(
                        TAG,
                        "Une erreur est survenue lors du traitement des cartes de crédit"
                    )
                    // A parse error in the stored card holder clears the selection only when this
                    // call was meant to select.
                    if (isSelected)
                        onNoPaymentClick()
                }
            } ?: run {
                // Without a stored card holder there is nothing to show; the selection is cleared
                // only when selecting.
                if (isSelected)
                    onNoPaymentClick()
            }
        } else {
            mPaymentMethodCCImage?.setImageResource(R.drawable.ic_add_card_24)
            mPaymentMethodCCText?.text = mFragment?.getString(R.string.no_credit_card_saved)

            if (!auto)
                startActivity(Intent(context, CreditCardsActivity::class.java))

            if (isSelected)
                onNoPaymentClick()
        }
    }

    /**
     * Clears the selection everywhere: the preference, the field, the row colours and the header,
     * which then asks the user to pick a mode.
     */
    private fun onNoPaymentClick() {
        // -1: no payment method selected
        BaseActivity.mPreferences.edit().putInt("paiement_method", -1).apply()
        selectedPaymentMethod = -1
        updatePaymentUI(false, false, false, false, false, false)
        changeHeaderPaymentInfos(-1)
    }

    /**
     * The on-account row is shown when the profile allows it, and enabled only when the given time
     * is allowed. changeResaDate passes the reservation time; the other callers pass the current
     * time.
     */
    private fun updatePaiementEnCompte(time: Long = Date().time) {
        if (showPaiementEnCompte()) {
            mPaymentMethodEnCompte?.visibility = View.VISIBLE
            mPaymentMethodEnCompte?.isEnabled = activatePaiementEnCompte(time)
        } else {
            mPaymentMethodEnCompte?.visibility = View.GONE
        }
    }

    /**
     * The header shows the selected mode. For the in-app card it starts with the no-card text and
     * replaces it with alias, expiry and last digits when a card is selected. A stored holder
     * without cards shows the no-card-saved text, and -1 shows the select prompt with an error
     * icon.
     */
    private fun changeHeaderPaymentInfos(selectedPaymentMethod: Int) {
        logw(TAG, "changeHeaderPaymentInfos() : selectedPaymentMethod = $selectedPaymentMethod")
        if (selectedPaymentMethod != -1) {
            when (selectedPaymentMethod) {
                // cash
                PAYMENT_ESPECES -> {
                    mPaymentHeaderText?.setText(R.string.payment_especes)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_local_atm_wrapped)
                }
                // on account
                PAYMENT_ACCOUNT -> {
                    mPaymentHeaderText?.setText(R.string.payment_on_account)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_en_compte)
                }
                // paid on board
                Variables.SPE.ID.PAYMENT.A_BORD -> {
                    mPaymentHeaderText?.setText(R.string.payment_onboard)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_local_atm_wrapped)
                }
                // credit card on board
                PAYMENT_CB -> {
                    mPaymentHeaderText?.setText(R.string.payment_cb_onboard)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                }
                // credit card in app
                PAYMENT_CC -> {
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                    mPaymentHeaderText?.setText(R.string.no_credit_card_selected)

                    akosCbUser()?.let { user ->
                        try {
                            val akosCbUser = Gson().fromJson(user, AkoscbUser::class.java)
                            val cards = akosCbUser.visiblesCards

                            if (cards.isNotEmpty()) {
                                val cardSelected = mCCSelected
                                if (cardSelected != null) {
                                    mPaymentHeaderText?.text = String.format(
                                        "%s %s\n%s",
                                        cardSelected.alias,
                                        longToCbExpStrDate(cardSelected.expirationDate),
                                        cardSelected.lastDigits
                                    )

                                    mPaymentHeaderImage?.setImageResource(
                                        CreditCardUtils.getIconByType(mCCSelected?.type)
                                    )
                                } else {
                                    mPaymentHeaderText?.setText(R.string.no_credit_card_selected)
                                }
                            } else if (cards.isNullOrEmpty()) {
                                mPaymentHeaderText?.setText(R.string.no_credit_card_saved)
                            }

                        } catch (e: Exception) {
                            loge(
                                TAG,
                                "changeHeaderPaymentInfo() : Une erreur est survenue lors du traitement des cartes de crédit"
                            )
                        }
                    }
                }
                // American Express
                PAYMENT_AMEX -> {
                    mPaymentHeaderText?.setText(R.string.payment_amex)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                }
            }
        } else {
            mPaymentHeaderText?.setText(R.string.select_payment)
            mPaymentHeaderImage?.setImageResource(R.drawable.ic_error)
        }
    }

    /**
     * Liste les moyens de paiement proposés ; le choix passe par Command.setPaymentMode.
     */
    private fun showPaymentMethods() {
        // Menu item ids are the payment ids, or -1 for entries without one; Command.setPaymentMode
        // receives that id.
        val popup = PopupMenu(Variables.BASE_ACTIVITY, mPaymentMethod!!)
        for (value in Variables.SPE.PAYMENT_MAP) popup.menu.add(0, value.getId() ?: -1, 0, value.getLabel())
        popup.setOnMenuItemClickListener { item: MenuItem ->
            Command.setPaymentMode(item.itemId)
            false
        }
        popup.show()
    }

    /**
     * La ligne des adresses de facturation n'est montrée que si l'utilisateur en a.
     */
    private fun showPaymentAddresses() {
        // Called with each payment mode change, so the address row appears as soon as the user has
        // a billing address.
        mPaymentAddress?.visibility = if (Variables.ADDRESSES.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /* ----------------------------------------------------------------- */
    /* BARRE D'ADRESSE                                                    */
    /* ----------------------------------------------------------------- */

   private fun showAddressMenu(view: View?) {
        // Labels join company and city with no separator, and onAddressMenuItemSelected compares
        // the same concatenation to find the address.
        if (Variables.ADDRESSES.size > 0) {
            val popupMenu = PopupMenu(Variables.BASE_ACTIVITY, mPaymentAddressText!!)
            for (i in Variables.ADDRESSES.indices) {
                popupMenu.menu.add(Variables.ADDRESSES[i].company + Variables.ADDRESSES[i].city)
            }
            popupMenu.setOnMenuItemClickListener {
                onAddressMenuItemSelected(it)
            }
            popupMenu.show()
        }
    }

   /**
    * Stores the id of the matching address under "address" and keeps the model; with no match,
    * "-1" is stored. Returning false means the listener does not mark the click as handled.
    */
   private fun onAddressMenuItemSelected(item: MenuItem): Boolean {
        mPaymentAddressText?.text = item.title
        for (addressModel in Variables.ADDRESSES) {
            if ((addressModel.company + addressModel.city).contentEquals(item.title)) {
                BaseActivity.mPreferences.edit().putString("address", addressModel.id).apply()
                mAddressSelected = addressModel
                return false
            }
        }
        BaseActivity.mPreferences.edit().putString("address", "-1").apply()
        return false
    }

    /**
     * Requests an estimated price between the start marker and the end marker
     * */
    private fun showPrice(force: Boolean = false, forceDateTime: Boolean = false) {
        // Runs only in the order phases. It shows the loader when price estimates are enabled and
        // hides the old price. Start and end coordinates, their Place ids from the marker tags and
        // the ISO 8601 time (reservation time, or now) go to ShowPriceAction. Both markers must
        // exist, and callers check for the end marker first.
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_RESA || PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE) {
            requireView().findViewById<ProgressBar>(com.welremex.tessa.demo.R.id.price_loader)?.visibility =
                if (Variables.SPE.settings.estimatePrice) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.price_container)?.visibility =
                View.GONE

            // Get the dateTime
            val dateTime = if (mDateTime == 0L) Date().time else mDateTime

            val startPlaceId = mStartMarker?.tag?.toString()
            val endPlaceId = mEndMarker?.tag?.toString()

            Utils.logw("CommandFragment","estimate price | start PlaceId = $startPlaceId - end PlaceId = $endPlaceId - time = $dateTime")
            val estimatePriceRequest = EstimatePriceRequest(
                mStartMarker!!.position.latitude,
                mStartMarker!!.position.longitude,
                startPlaceId,
                mEndMarker!!.position.latitude,
                mEndMarker!!.position.longitude,
                endPlaceId,
                Utils.getTimeISO8601(dateTime)
            )

            // The estimate runs off the main thread; ShowPriceAction receives force, dateTime and
            // forceDateTime.
            thread {
                // called with the actual points to calculate da price
                ShowPriceAction(estimatePriceRequest, this, force, dateTime, forceDateTime).invoke()
            }
        }
    }

    /**
     * Hides the price block and, in an order phase, recomputes the panel height.
     */
    fun hidePrice() {
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.price_container)?.visibility = View.GONE
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_COMMANDE || PANEL_CURRENT_PHASE == PANEL_PHASE_RESA) refreshPanelHeight()
    }

    /**
     * Réaffiche l'UI de commande, immédiate ou pour plus tard
     */
    fun orderAgainUI(later: Boolean) {
        // Reopens the order panel for an immediate order or a reservation, with the matching
        // toolbar title.
        if (later) {
            setPanelPhase(PANEL_PHASE_ORDER_LATER)
            mToolbar?.setTitle(getString(AppR.string.toolbar_action2))
        } else {
            setPanelPhase(PANEL_PHASE_ORDER_NOW)
            mToolbar?.setTitle(getString(AppR.string.toolbar_action1))
        }
    }
    /**
     * Rappel de l'UI de la réservation pour une modification
     */
    fun orderUpdateUI() {
        // The update flag is set before the phase change, so the reservation branch keeps the
        // booking date and skips the date dialog.
        mIsAnUpdate = true
        // ---
        setPanelPhase(PANEL_PHASE_ORDER_LATER)
        mToolbar?.setTitle(getString(AppR.string.toolbar_action2))
    }
    /**
     * Définit les valeurs de l'UI à partir d'une réservation
     *
     * @param tripModel la réservation
     */
    fun setDataFromTripModel(tripModel: TripList.Booking) {
        // Logique dans le cas où on fait une update
        animateDrawerIconToBackIcon(true)
        // In update mode, the booking id and its time, or now when it has no time, replace the
        // current reservation values.
        if (mIsAnUpdate) {
            mUpdateId = tripModel.id.toString()
            // Date et heure
            val calendar = Calendar.getInstance()
            val timeInMills = tripModel.timestamp ?: calendar.timeInMillis
            mDate?.text = Utils.timeToStrDate(timeInMills)
            mDateTime = timeInMills
        }
        // Adresse DEPART
        val startPlaceModel = PlaceModel()
        startPlaceModel.number = tripModel.number
        // Without departure coordinates no start marker is placed, but the start field still gets
        // the partial model.
        if (tripModel.departureLatitude != null && tripModel.departureLongitude != null) {
            startPlaceModel.latitude = tripModel.departureLatitude
            startPlaceModel.longitude = tripModel.departureLongitude
            startPlaceModel.placeId = tripModel.departurePlaceId
            // Compléter l'adresse à partir des coordonnées
            val loc =
                Utils.getAddressFromLatLng(MainApplication.getInstance(), startPlaceModel.latitude, startPlaceModel.longitude)
            if (loc != null) {
                startPlaceModel.zipCode = loc.zipCode
                startPlaceModel.street = loc.street
                startPlaceModel.city = loc.city
            }
            setStartMarker(startPlaceModel)
        }
        // With preCommand false, no point of interest or availability search runs while the
        // booking is loaded.
        setStartPlace(startPlaceModel, false)
        // Adresse ARRIVEE
        val endPlaceModel = PlaceModel()
        var address: PlaceModel? = null
        // A destination with coordinates fills the end field and marker, completed by reverse
        // geocoding when possible, and asks for a price; without one, the price is hidden.
        if (tripModel.destinationLatitude != null && tripModel.destinationLongitude != null) {
            endPlaceModel.latitude = tripModel.destinationLatitude
            endPlaceModel.longitude = tripModel.destinationLongitude
            endPlaceModel.street = tripModel.destination
            endPlaceModel.placeId = tripModel.destinationPlaceId
            address = Utils.getAddressFromLatLng(
                MainApplication.getInstance(),
                endPlaceModel.latitude, endPlaceModel.longitude
            )
            // Compléter les données si possible
            if (address != null) {
                endPlaceModel.zipCode = address.zipCode
                endPlaceModel.number = address.number
                endPlaceModel.city = address.city
            }
            mSearchbar?.setEndPlace(endPlaceModel)
            setEndMarker(endPlaceModel, false)
            // ---
            showPrice(true)
        } else {
            hidePrice()
        }

        // On va parser les spécificités du passager et du véhicule
        var spePassenger: Spe.Value? = null
        var speVehicle: Spe.Value? = null
        // Each specific id is looked up in both the passenger and the vehicle maps, and the last
        // match of each kind wins. Empty ids are skipped, and non-numeric ids are logged.
        for (str in tripModel.arraySpecificIds) {
            Utils.logd("CommandFragment", "arraySpecificIds = $str")
            if (str != "") {
                try {
                    // On va vérifier pour chaque id si on a en spécificité des informations dont le passager aura besoin
                    var matchingSpe = Utils.getPassengerSpeFromId(str.toInt())
                    if (matchingSpe != null) {
                        spePassenger = matchingSpe
                    }
                    // On va vérifier pour chaque id si on a en spécificité des informations dont le véhicule aura besoin
                    matchingSpe = Utils.getVehicleSpeFromId(str.toInt())
                    if (matchingSpe != null) {
                        speVehicle = matchingSpe
                    }
                } catch (e: Exception) {
                    Utils.loge("CommandFragment", "Impossible de caster l'id de la spécificité en int")
                }
            }
        }
        // On va mettre à jour les valeurs de l'UI grâce aux valeurs précédemment parsées
        // --- [SPE] Passagers
        if (spePassenger != null) {
            // A matching passenger specific shows its label and becomes the current choice;
            // without one, the first entry is used.
            Utils.logd("CommandFragment", "spePassenger = " + spePassenger.label)
            requireView().findViewById<MaterialTextView>(R.id.text_passengers)?.visibility = View.VISIBLE
            specifPassengers = spePassenger
            setPassengers(spePassenger.label)
        } else {
            setDefaultPassengers()
        }
        // --- [SPE] Type de véhicule
        if (speVehicle != null) {
            Utils.logd("CommandFragment", "speVehicle = " + speVehicle.label)
            // Cleared first, so selectVehicleType does not treat the booking's vehicle as a second
            // tap and deselect it.
            specifVehicle = null
            selectVehicleType(speVehicle.id)
        } else {
            selectVehicleType(null)
        }
        // --- [SPE]
        // On reset les spécificités présentes et on essaye d'insérer les valeurs obtenues depuis le serveur
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.adapter = null
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.layoutManager = null
        addConstraints()
        val message = tripModel.message
        // A stored message fills the comment field; a null one leaves the field unchanged.
        if (message != null) {
            requireView().findViewById<AppCompatEditText>(R.id.comment).setText(message)
        }
    }

    /**
     * Updates the label and the time, re-checks on-account payment for that time and, when there
     * is a destination, requests a new price with forceDateTime set.
     */
    fun changeResaDate(time: Long) {
        try {
            // A ParseException from the label formatting leaves the previous date and time in
            // place, because the assignments come after it.
            mDate?.text = Utils.timeToStrDate(time)
            mDateTime = time
            updatePaiementEnCompte(time)
            if (mEndMarker != null) {
                showPrice(false, true)
            }
        } catch (e: ParseException) {
            Utils.loge("CommandFragment", "Impossible de modifier la date de la réservation : " + e.message)
        }
    }

    /**
     * Requête qui vérifie que l'utilisateur n'a pas de course à cette date.
     * Response : Si présence de courses, afficher un dialog qui le préviens sinon, check bookingAddress
     */
    private fun requestDuplicateTripsCheck() {
        // Asks for new bookings from 30 minutes before the reservation time. A match opens
        // DuplicateTripDialog, whose result goes to duplicateResultLauncher. No bookings, no match
        // or a network error all go straight to the address check.
        val builder = Network.Builder.get(URL.BOOKING_READ)
            .setTag(UrlTag.BOOKING_READ)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
            .addQueryParameter("startDate", Utils.timeToBookingReadFormat(TimeUtils.addTimeToDatetime(mDateTime, Calendar.MINUTE, -MINUTE_RANGE_DUPLICATE)))
            .addQueryParameter("type", "new")
        Network.request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject?) {
                val resObj = Gson().fromJson(response.toString(), TripList::class.java)
                val bookings = resObj.bookings
                if (bookings != null) {
                    // The bookings are sorted in reverse of TripList.Booking's natural order
                    // before matching, and tripMatching keeps the last match it meets in that
                    // order.
                    Collections.sort(bookings, Collections.reverseOrder())
                    when (val booking = tripMatching(bookings)) {
                        null -> checkTripAddress()
                        else -> {
                            val duplicateTripJson = Gson().toJson(booking)
                            val intent = Intent(context, DuplicateTripDialog::class.java)
                            intent.putExtra("duplicateTrip", duplicateTripJson)
                            duplicateResultLauncher.launch(intent)
                        }
                    }
                } else {
                    // With no booking list, the check passes.
                    checkTripAddress()
                }
            }

            // A failed duplicate check does not block the booking.
            override fun onError(anError: ANError) {
                Utils.loge("CommandFragment", "Erreur requestTripsCheck : " + anError.message)
                checkTripAddress()
            }
        })
    }

    /**
     * Vérifier si une course n'a pas lieu à la même heure
     * Si oui retourne la dernière course trouvée, sinon null
     */
    private fun tripMatching(trips: List<TripList.Booking>): TripList.Booking? {
        // Window of 30 minutes each side of the reservation time, or of now for an immediate
        // order. A booking at 14:00 matches trips at 13:45 or 14:20 but not one at 15:00. Trips
        // without a timestamp are skipped.
        val bookingDateTimestamp = if (mDateTime != 0L) mDateTime else Utils.getCurrentTimestamp()
        Utils.logw("CommandFragment", "minuteRange = $MINUTE_RANGE_DUPLICATE")
        val beforeDateToCheck = bookingDateTimestamp - TimeUnit.MINUTES.toMillis(MINUTE_RANGE_DUPLICATE.toLong())
        val afterDateToCheck = bookingDateTimestamp + TimeUnit.MINUTES.toMillis(MINUTE_RANGE_DUPLICATE.toLong())
        var result: TripList.Booking? = null
        for (trip in trips) {
            trip.timestamp?.let { tripDate ->
                val date = Utils.getFormattedDate(tripDate)
                if (Utils.isTimestampBetweenTwoTimestamp(beforeDateToCheck, afterDateToCheck, tripDate)) {
                    Utils.logw("CommandFragment", "Une course à été trouvée le $date !!")
                    result = trip
                }
            }
        }
        return result
    }

    /**
     * Vérifie la destination, le moyen de paiement, les horaires de service et le point de départ.
     * Appelle tripCheck si tout se passe bien sinon affiche une erreur
     */
    private fun tripPreCheck() {
        // The checks run in this order, and the first failure shows its error, resets the panel
        // through errorHappend and stops. They are: required destination, chosen payment, service
        // hours, start marker, then no in-app card when editing.
        when {
            Variables.SPE.settings.destinationRequired && mSearchbar != null && mSearchbar!!.isArriveeEmpty -> {
                val desc = getString(fr.alloangerstaxi.android.R.string.dest_empty_error)
                showErrorToast(desc)
                errorHappend()
                return
            }
            selectedPaymentMethod == null || selectedPaymentMethod == -1 -> {
                val desc = getString(fr.alloangerstaxi.android.R.string.payment_method_error)
                showErrorToast(desc)
                errorHappend()
                return
            }
        }
        // Service hours are compared as HH:mm in the Paris time zone, using the reservation time
        // when one is set. The unpadded string, such as "9:5" for 9:05, still parses to 09:05.
        val sdf: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)
        sdf.timeZone = Utils.getParisTimeZone()
        val heureservicefin = Variables.SPE.settings.heureservicefin
        val heureservicedebut = Variables.SPE.settings.heureservicedebut
        // A start or end of "00:00", or a missing one, turns the hours check off.
        if ("00:00" == heureservicedebut || "00:00" == heureservicefin || heureservicedebut == null || heureservicefin == null) {
            Utils.loge("CommandFragment", "Toutes les dates sont autorisées")
        } else {
            val rightNow: Calendar = Calendar.getInstance(Utils.getParisTimeZone())
            if (mDateTime != 0L) rightNow.timeInMillis = mDateTime
            val currentHour = rightNow[Calendar.HOUR_OF_DAY]
            val currentMinutes = rightNow[Calendar.MINUTE]
            var startTime: Date? = null
            var endTime: Date? = null
            var currentTime: Date? = null
            try {
                startTime = sdf.parse(heureservicedebut)
                endTime = sdf.parse(heureservicefin)
                currentTime = sdf.parse("$currentHour:$currentMinutes")
            } catch (e: ParseException) {
                Utils.loge("CommandFragment", "Erreur lors de la conversion des dates de réservation autorisées")
            }
            // If any value fails to parse, the hours check is skipped and the booking goes on.
            if (currentTime == null || endTime == null || startTime == null) {
                Utils.loge("CommandFragment", "Erreur de conversion, les date sont null")
            } else startTime.let {
                // A same-day window such as 07:00-22:00 refuses 06:50 and 22:10. When the start is
                // after the end, as in 22:00-06:00, only times both before 22:00 and after 06:00
                // are refused, so 23:30 passes and 12:00 fails.
                if (it.before(endTime)) {
                    if (currentTime.before(it) || currentTime.after(endTime)) {
                        errorHappend()
                        val desc = getString(fr.alloangerstaxi.android.R.string.error_timetable, heureservicedebut, heureservicefin)
                        showErrorToast(desc)
                        return
                    }
                } else if (currentTime.before(it) && currentTime.after(endTime)) {
                    // Plage horaire à cheval sur minuit
                    errorHappend()
                    val desc = getString(fr.alloangerstaxi.android.R.string.error_timetable, heureservicedebut, heureservicefin)
                    showErrorToast(desc)
                    return
                }
            }
        }
        // Without a start marker no booking can be built.
        if (mStartMarker == null) {
            errorHappend()
            val desc = getString(fr.alloangerstaxi.android.R.string.error_try_later)
            showErrorToast(desc)
            return
        }
        if (mIsAnUpdate) {
            if (selectedPaymentMethod == PAYMENT_CC) {
                errorHappend()
                val desc = getString(fr.alloangerstaxi.android.R.string.error_update_cb_booking)
                showErrorToast(desc)
                return
            }
        }
        // All checks passed.
        tripCheck()
    }

    private fun tripCheck() {
        // The waiting layout comes first; an edit skips the duplicate check.
        setCheckingUi()
        when (mIsAnUpdate) {
            true -> checkTripAddress()
            false -> requestDuplicateTripsCheck()
        }
    }

    fun checkTripAddress() {
        // TripPreCheck receives the start and end places from the search bar.
        TripPreCheck(this@CommandFragment, mSearchbar?.startPlace, mSearchbar?.endPlace)
    }

    internal fun showErrorToast(desc: String) {
        // Nothing is shown once the fragment has no activity.
        val activity = activity ?: return
        ToastErrorDialog(desc, activity).show()
    }

    /**
     * Remettre l'UI dans son état d'origine en cas d'erreur
     */
    fun errorHappend() {
        // Restores the order button and turns panel touch back on. It also clears the saved trip
        // and state, and sets the phase value to the immediate order one without rebuilding the
        // layout.
        goneProgressBar()
        showOrderLayout(null)
        (requireView().findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout?)?.isTouchEnabled = true
        BaseActivity.mPreferences.edit().putString("current_trip", "").apply() // On supprime la course en cours
        mOrderingState = PANEL_PHASE_ACTIONS
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
        PANEL_CURRENT_PHASE = PANEL_PHASE_COMMANDE
    }

    /**
     * Remettre l'UI de commande (phase 1 ou 2) quand l'envoi de la course a échoué
     */
    private fun bookingErrorHappend() {
        errorHappend()
        // A reservation keeps its phase value. The map gets its gestures back, the order sheet and
        // its listener return, and the panel height is recomputed after layout.
        if (mDateTime != 0L) PANEL_CURRENT_PHASE = PANEL_PHASE_RESA
        mIsMapTouchEnabled = true
        mMap?.uiSettings?.isScrollGesturesEnabled = true
        mMap?.uiSettings?.isZoomGesturesEnabled = true
        requireView().findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = View.VISIBLE
        requireView().findViewById<MaterialCardView>(R.id.bottom_sheet_taxi)?.visibility = View.GONE
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelSlideListener(mPanelListener)
        mToolbar?.setHidden()
        mSearchbar?.setVisible()
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.post { refreshPanelHeight() }
    }

    /**
     * Saves a local copy of the trip, fills the recap views for an immediate order, then builds
     * the booking request and sends it. An edit uses PUT on the booking id, the in-app card mode
     * uses the card booking endpoint, and anything else uses the plain booking endpoint.
     */
    fun resquestTrip(pickup: PlaceModel, destination: PlaceModel?) {

        // A missing start marker resets the panel with the departure error.
        if (mStartMarker == null) {
            errorHappend()
            showErrorToast(getString(R.string.error_departure_address))
            return
        }

        // Payment method 94 is the credit card, 1 is the on-account payment
        if (mIsAnUpdate && selectedPaymentMethod != null && selectedPaymentMethod == PAYMENT_CC) {
            errorHappend()
            showErrorToast(getString(R.string.error_update_cb_booking))
            return
        }

        val currentTrip = CurrentTripModel()
        // The local record gets id -1 for a reservation and 0 for an immediate order.
        if (mDateTime != 0L)
            currentTrip.setId(-1)
        else
            currentTrip.setId(0)
        // Only the in-app card and on-account modes have their own label; every other mode is
        // recorded as paid on board.
        currentTrip.setPayment(when (selectedPaymentMethod) {
            PAYMENT_CC -> getString(R.string.credit_card)
            PAYMENT_ACCOUNT -> getString(R.string.payment_on_account)
            else -> getString(R.string.payment_onboard)
        })
        // Price and passengers are copied from the labels as they are displayed.
        currentTrip.setPrice(requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.price)?.text.toString())
        currentTrip.setPassengers(requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.text_passengers)?.text.toString())
        currentTrip.setFromStr(PlaceUtils.getFormatedAddress(pickup))
        currentTrip.setFromPos_lat(mStartMarker?.position?.latitude ?: 0.0)
        currentTrip.setFromPos_lng(mStartMarker?.position?.longitude ?: 0.0)
        if (destination != null) {
            currentTrip.setToStr(PlaceUtils.getFormatedAddress(destination))
            currentTrip.setToPos_lat(mEndMarker?.position?.latitude ?: 0.0)
            currentTrip.setToPos_lng(mEndMarker?.position?.longitude ?: 0.0)
        }
        currentTrip.setComment(requireView().findViewById<AppCompatEditText>(com.welremex.tessa.demo.R.id.comment)?.text.toString())
        // The local copy is stored before the request, whatever its outcome.
        mDatabase?.addCurrentTrip(currentTrip)

        var dateStr: String? = null
        // Only a reservation sends a date string; an immediate order sends null.
        if (mDateTime != 0L) {
            dateStr = Utils.timeMillisToStrDate(mDateTime)
            mCalendarModel = CalendarModel(mDateTime, PlaceUtils.getFormatedAddress(pickup), PlaceUtils.getFormatedAddress(destination))
        } else {
            requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.text_payment_recap)?.text = when (selectedPaymentMethod) {
                PAYMENT_CC -> getString(R.string.credit_card)
                PAYMENT_ACCOUNT -> getString(R.string.payment_on_account)
                else -> getString(R.string.payment_onboard)
            }

            // The passenger row of the recap is shown only when the label is not empty.
            if (requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.text_passengers)?.text.toString() != "") {
                requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.layout_passengers_recap)?.visibility = View.VISIBLE
                requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.text_passengers_recap)?.text =
                        requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.text_passengers)?.text.toString()
            } else
                requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.layout_passengers_recap)?.visibility = View.GONE

            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.depart_text)?.text = PlaceUtils.getFormatedAddress(pickup)
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.arrivee_text)?.text =
                    if (destination != null) PlaceUtils.getFormatedAddress(destination) else getString(R.string.no_destination)
            when (selectedPaymentMethod) {
                PAYMENT_CC -> requireView().findViewById<AppCompatImageView>(com.welremex.tessa.demo.R.id.img_payment_recap)?.setImageResource(R.drawable.ic_credit_card_24dp)
                PAYMENT_ACCOUNT -> requireView().findViewById<AppCompatImageView>(com.welremex.tessa.demo.R.id.img_payment_recap)?.setImageResource(R.drawable.ic_en_compte)
                else -> requireView().findViewById<AppCompatImageView>(com.welremex.tessa.demo.R.id.img_payment_recap)?.setImageResource(R.drawable.ic_local_atm_black_24px)
            }
        }

        // Start address built from the pickup model, with its coordinates and Place id.
        val address = BookingRequest.Address(pickup.city, pickup.getFormatedStreet(), pickup.getFormatedNumber(), pickup.zipCode, pickup.latitude, pickup.longitude, true, "", pickup.placeId)
        // Contact fields come from the stored profile preferences and are empty when missing.
        val bookingRequest = BookingRequest(BaseActivity.mPreferences.getString("firstname", ""),
                BaseActivity.mPreferences.getString("lastname", ""), BaseActivity.mPreferences.getString("country", ""),
                BaseActivity.mPreferences.getString("mobile", ""), BaseActivity.mPreferences.getString("email", ""), address, dateStr)
        // Specifics sent: the vehicle, the passenger count, each checked constraint and, further
        // down, the payment id itself.
        specifVehicle?.let { bookingRequest.addSpecif(it.getId()) }
        specifPassengers?.let { bookingRequest.addSpecif(it.getId()) }
        for (valSpe in Variables.SPE.CONTRAINT_MAP) {
            if (valSpe.isChecked)
                bookingRequest.addSpecif(valSpe.getId())
        }
        // The booking source is always android.
        bookingRequest.setBooking_source("android")

        // The destination fields use the end marker's position and tag, not the coordinates of the
        // destination model.
        if (destination != null) {
            bookingRequest.setDestination(PlaceUtils.getFormatedAddress(destination))
            bookingRequest.setDestinationLatitude(mEndMarker?.position?.latitude.toString())
            bookingRequest.setDestinationLongitude(mEndMarker?.position?.longitude.toString())
            bookingRequest.setDestinationPlaceId(mEndMarker?.tag.toString())
        }
        // The in-app card mode also sends the selected card id.
        if (selectedPaymentMethod != null && selectedPaymentMethod == PAYMENT_CC)
            bookingRequest.setCard(mCCSelected?.getId())
        val payment = selectedPaymentMethod
        payment?.let { bookingRequest.addSpecif(it) }

        // A price id from the estimate is attached when one exists.
        priceId?.let { bookingRequest.setPriceId(it) }

        bookingRequest.setMessage(requireView().findViewById<AppCompatEditText>(com.welremex.tessa.demo.R.id.comment)?.text.toString())
        // An edit carries its id in the body as well as in the path; a non-numeric id becomes
        // null.
        if (mIsAnUpdate)
            bookingRequest.setId(mUpdateId?.toIntOrNull())

        try {
            val request = when {
                mIsAnUpdate ->
                    Network.Builder.put(URL.BOOKING.endpoint + "/" + mUpdateId)
                            .setTag(UrlTag.BOOKING)
                            .setContentType("application/json")
                            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                            .addJSONObjectBody(bookingRequest.toJsonRequest())
                payment == PAYMENT_CC ->
                    Network.Builder.post(URL.BOOKING_CB).setTag(UrlTag.BOOKING)
                            .setContentType("application/json")
                            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                            .addJSONObjectBody(bookingRequest.toJsonRequest())
                else ->
                    Network.Builder.post(URL.BOOKING).setTag(UrlTag.BOOKING)
                            .setContentType("application/json")
                            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                            .addJSONObjectBody(bookingRequest.toJsonRequest())
            }
            Network.request(request).getAsJSONObject(object : JSONObjectRequestListener {

                override fun onResponse(response: JSONObject) {
                    // A non-200 status resets the panel and shows the error inside tripSuccess. A
                    // plain booking goes to processTrip. A card booking either opens the
                    // pre-authorisation screen, whose result returns through
                    // preAuthResultLauncher, or queues the validation command at once. The
                    // progress bar is hidden in every case.
                    if (tripSuccess(response["statusCode"], response.optString("statusMessage"))) {
                        if (payment == null || payment != PAYMENT_CC) {
                            val resBooking = Gson().fromJson(response.getJSONObject("booking").toString(), Booking::class.java)
                            Utils.loge("CommandFragment", "Course reçue : $resBooking")
                            processTrip(resBooking)
                        } else {
                            val resBookingCB = Gson().fromJson(response.getJSONObject("booking").toString(), BookingCB::class.java)
                            Utils.loge("CommandFragment", "Course CB reçue : $resBookingCB")

                            if (resBookingCB.preauthSecureMode == true) {
                                val preAuthIntent = Intent(context, PreAuthActivity::class.java)
                                preAuthIntent.putExtra("preAuthHubId", resBookingCB.hubId)
                                preAuthIntent.putExtra("preAuthAmount", resBookingCB.preauthAmount)
                                preAuthIntent.putExtra("preAuthUrl", resBookingCB.preauthRedirectUrl)
                                preAuthResultLauncher.launch(preAuthIntent)
                            } else {
                                val validCbMessage = ValidCbMessage()
                                validCbMessage.hubId = resBookingCB.hubId
                                Variables.BASE_ACTIVITY.checkValidCbMgr.fromThreadCommands.add(Command(CommandType.CtRequestValidCb, validCbMessage))
                            }
                        }
                    }
                    goneProgressBar()
                }

                // A network error resets the panel and shows the retry message.
                override fun onError(anError: ANError) {
                    bookingErrorHappend()
                    showErrorToast(getString(R.string.error_try_later))
                }
            })

        } catch (e: JSONException) {
            // A JSONException thrown while building the body resets the panel and shows a
            // connectivity error.
            bookingErrorHappend()
            Utils.loge("LoginActivity", "Erreur inscription : " + e.message)
            showErrorToast(getString(R.string.error_connectivity))
        }
    }

    /**
     * statusCode arrive en nombre ou en chaîne ; tout autre code que 200 est une erreur affichée.
     */
    private fun tripSuccess(statusCode: Any, statusMessage: String): Boolean {
        // statusCode is compared through toString, so both the number 200 and the text "200" pass.
        // For 403 the message comes from Utils.errorMessage(context, 403), otherwise from the
        // server statusMessage, otherwise the generic text. A non-numeric code is looked up as 0.
        if (statusCode.toString() == "200") return true
        bookingErrorHappend()
        showErrorToast(Utils.errorMessage(context, statusCode.toString().toIntOrNull() ?: 0)
            ?: statusMessage.ifEmpty { getString(R.string.error_try_later) })
        return false
    }

    /**
     * La course créée ou modifiée : la liste des courses à venir est rechargée ; une commande
     * immédiate devient la course en cours et passe à la recherche d'un taxi ; une réservation est
     * confirmée par un dialogue qui propose ensuite le calendrier.
     */
    fun processTrip(booking: Booking) {
        // An immediate order becomes "current_trip" and opens the searching phase. A reservation
        // resets the ordering state and shows the confirmation dialog, whose button closes it and
        // offers the calendar entry. It then returns to the crosshair phase.
        val tripId = "" + booking.id
        // The coming trips list is told to reload for both kinds of booking.
        Variables.BASE_ACTIVITY.sendBroadcast(Intent(Variables.BROADCAST.UPDATE_COMING_TRIPS))
        if (mDateTime == 0L) {
            mDatabase?.updateTrip(tripId)
            BaseActivity.mPreferences.edit().putString("current_trip", tripId).apply()
            setPanelPhase(PANEL_PHASE_SEARCHING_TAXI)
            return
        }
        mDatabase?.updateBookingTrip(tripId)
        mOrderingState = PANEL_PHASE_ACTIONS
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
        val binding = DialogBookingCreatedBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme))
            .setView(binding.root).create()
        binding.orderEndMessage.text = getString(R.string.booking_saved_desc, getString(R.string.app_name))
        binding.buttonAction.setOnClickListener {
            dialog.dismiss()
            mCalendarModel?.let { Variables.BASE_ACTIVITY.addEnventIntoCalendar(it) }
        }
        dialog.show()
        setPanelPhase(PANEL_PHASE_ACTIONS)
    }

    /**
     * La pré-autorisation de la carte a échoué
     */
    fun preAuthError() {
        // A failed card pre-authorisation restores the order panel and shows a retry message.
        bookingErrorHappend()
        showErrorToast(getString(R.string.error_try_later))
    }

    /**
     * Charger les infos de la booking
     */
    fun loadInfosFromBooking(booking: TripList.Booking) {
        (requireView().findViewById<View>(R.id.payment_recap) as LinearLayout?)?.visibility = View.GONE
        (requireView().findViewById<View>(R.id.layout_passengers_recap) as LinearLayout?)?.visibility = View.GONE
        // A passenger specific found among the booking's ids fills the recap row; otherwise the
        // row stays hidden.
        booking.arraySpecificIds.forEach { id ->
            if (id != "") {
                try {
                    val spePassenger: Spe.Value? = Utils.getPassengerSpeFromId(id.toInt())
                    spePassenger?.let { spe ->
                        Utils.loge("CommandFragment", "spePassenger =  " + spe.label)
                        (requireView().findViewById<View>(R.id.layout_passengers_recap) as LinearLayout?)?.visibility = View.VISIBLE
                        (requireView().findViewById<View>(R.id.text_passengers_recap) as MaterialTextView?)?.text = spe.label
                    }
                } catch (e: Exception) {
                    Utils.loge("CommandFragment", "Impossible de caster l'id de la spécificité en int")
                }
            }
        }
        // Joins number, street, zip code and city, skipping a zip code or city already contained
        // in the text. Number N, street S, zip Z and city C give "N S, Z C".
        var departAddress = ""
        if (booking.number != null) {
            departAddress = booking.number
        }
        if (booking.street != null) {
            departAddress += " " + booking.street
        }
        if (booking.zipcode != null && !departAddress.contains(booking.zipcode)) {
            departAddress += ", " + booking.zipcode
        }
        if (booking.city != null && !departAddress.contains(booking.city)) {
            departAddress += " " + booking.city
        }
        (requireView().findViewById<View>(R.id.depart_text) as TextView?)?.text = departAddress
        // Markers are placed only in the found-taxi phase.
        if (booking.departureLatitude != null && booking.departureLongitude != null && PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
            val startPlaceModel = PlaceModel()
            startPlaceModel.latitude = booking.departureLatitude
            startPlaceModel.longitude = booking.departureLongitude
            startPlaceModel.placeId = booking.departurePlaceId
            setStartMarker(startPlaceModel)
        }
        if (booking.destination != null) {
            (requireView().findViewById<View>(R.id.arrivee_text) as TextView?)?.text = booking.destination
            (requireView().findViewById<View>(R.id.arrivee_text) as TextView?)?.visibility = View.VISIBLE
            if (booking.destinationLatitude != null && booking.destinationLongitude != null && PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                val endPlaceModel = PlaceModel()
                endPlaceModel.latitude = booking.destinationLatitude
                endPlaceModel.longitude = booking.destinationLongitude
                endPlaceModel.placeId = booking.destinationPlaceId
                setEndMarker(endPlaceModel, false)
            }
        } else {
            (requireView().findViewById<View>(R.id.arrivee_text) as TextView?)?.setText(fr.alloangerstaxi.android.R.string.no_destination)
        }
        // The camera frames the markers placed above.
        newCameraCenter()
    }

    /**
     * L'évènement de l'arrivée du taxi
     * Met à jour le bottomSheet et appelle les méthodes d'animation sur la vue
     */
    fun taxiFound(taxiModel: TaxiModel) {
        // ---
        if (!mTaxiFound) {
            // The found transition and the ripple run only the first time; later calls only
            // refresh the details.
            setFoundTaxi()
            rippleEffect() // Animer la transition
        }
        // ---
        setTaxiInformations(taxiModel)
        // ---
        val message = taxiModel.description
        // A taxi description replaces the text of the found label.
        if (message != null) {
            val foundText = requireView().findViewById<TextView>(R.id.libelle_found)
            foundText?.text = message
        }
        // ---
        when (taxiModel.state) {
            // States 5, 6 and 7 show the ETA, with the singular unit for "0" and "1" and "..."
            // when it is empty or null. State 8 hides the ETA. State 9 also hides it, stores the
            // on-board state and swaps cancel for end. The buttons change only in the two pending
            // phases.
            5, 6, 7 -> {
                // ---
                val taxiEta = requireView().findViewById<TextView>(R.id.eta_taxi)
                taxiEta?.text = taxiModel.eta
                // ---
                requireView().findViewById<TextView>(R.id.eta_taxi)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.eta_taxi_lib_mins)?.visibility = View.VISIBLE
                // On définit si on cherche le mot "Min" ou "Mins"
                when (taxiModel.eta) {
                    "0", "1" -> requireView().findViewById<TextView>(R.id.eta_taxi_lib_mins)?.text = getString(
                        AppR.string.min
                    )
                    "", null -> {
                        taxiEta?.text = "..."
                        requireView().findViewById<TextView>(R.id.eta_taxi_lib_mins)?.text = getString(
                            AppR.string.mins
                        )
                    }
                    else -> requireView().findViewById<TextView>(R.id.eta_taxi_lib_mins)?.text = getString(
                        AppR.string.mins
                    )
                }
                // ---
                if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility =
                        View.GONE
                }
            }

            8 -> {
                requireView().findViewById<TextView>(R.id.eta_taxi)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.eta_taxi_lib_mins)?.visibility = View.GONE
                // ---
                if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility =
                        View.GONE
                }
            }

            9 -> {
                requireView().findViewById<TextView>(R.id.eta_taxi)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.eta_taxi_lib_mins)?.visibility = View.GONE
                // ---
                mOrderingState = ON_BOARD
                BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
                // ---
                if (PANEL_CURRENT_PHASE == PANEL_PHASE_SEARCHING_TAXI || PANEL_CURRENT_PHASE == PANEL_PHASE_FOUND_TAXI) {
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }
    /**
     * Passe l'interface en phase "taxi trouvé" : le libellé du taxi remplace celui de la recherche
     */
    private fun setFoundTaxi() {
        // Sets both the ordering state and the phase value to found-taxi, and swaps the searching
        // label for the found one.
        mTaxiFound = true
        mOrderingState = PANEL_PHASE_FOUND_TAXI
        PANEL_CURRENT_PHASE = PANEL_PHASE_FOUND_TAXI
        mLibelle?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.libelle_found)?.visibility = View.VISIBLE
    }
    /**
     * Affiche les informations du taxi
     */
    private fun setTaxiInformations(taxiModel: TaxiModel) {
        // Brand, optional model and colour are joined with spaces; without a brand or a colour,
        // the unknown vehicle text is shown.
        if (taxiModel.brand != null && taxiModel.color != null) {
            var brandText = taxiModel.brand // Mercedes
            if (taxiModel.model != null) brandText += " " + taxiModel.model // Mercedes Class A
            brandText += " " + taxiModel.color // Mercedes Class A (noire)
            // ---
            val textView = requireView().findViewById<TextView>(R.id.taxi_infos)
            textView?.visibility = View.VISIBLE
            textView?.text = brandText
        } else {
            requireView().findViewById<TextView>(R.id.taxi_infos)?.setText(AppR.string.vehicle_infos_unkown)
        }
    }
    /**
     * L'effet magique une fois que l'utilisateur a été affecté a un taxi
     */
    private fun rippleEffect() {
        // L'animation
        if (Build.VERSION.SDK_INT >= 21) {
            // Circular reveal from the left edge at half height, growing to a radius equal to the
            // larger side. A 1000 x 200 px header starts at y 100 and grows to 1000 px. The
            // progress view is hidden when the reveal ends, and missing views end the method
            // early.
            val centerY = requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.getHeight()?.div(2) ?: return
            val endRadius = requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.getWidth()?.let {
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.getHeight()
                    ?.coerceAtLeast(it)?.toFloat()
            } ?: return
            val anim =
                ViewAnimationUtils.createCircularReveal(
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green),
                    0,
                    centerY,
                    0f,
                    endRadius
                )
            requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.visibility =
                View.VISIBLE
            anim.start()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    requireView().findViewById<RelativeLayout>(R.id.bottomsheet_taxi_progress)?.visibility =
                        View.GONE
                }
            })
        } else {
            // Before API 21 there is no circular reveal, so the header is shown and the progress
            // hidden at once.
            requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.bottomsheet_taxi_progress)?.visibility =
                View.GONE
        }
    }

    fun updateTaxiPos(taxiModel : TaxiModel){
        // Acts only in the found-taxi phase and ignores 0.0 coordinates. A tracked taxi moves only
        // when both coordinates changed and MapUtils.getSpeed gives more than 10 km/h; it then
        // slides over 30 s and turns to the bearing. Its timestamp is updated either way. Without
        // a tracked taxi and marker, a new marker is created. The camera is recentred after each
        // call.
        val latitude = taxiModel.driverLatitude
        val longitude = taxiModel.driverLongitude
        Utils.logw(FR_TAG, "updateTaxiPos PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")

        if (PANEL_CURRENT_PHASE != PANEL_PHASE_MOVE_TO) return
        if (latitude == 0.0 || longitude == 0.0) return

        if (mTaxiMarker != null && mTaxiMarker!!.marker != null && mTaxiMarker!!.latitude != null && mTaxiMarker!!.longitude != null) {
            val currentTimeMillis = System.currentTimeMillis()
            Utils.loge(FR_TAG, "============ [MODE SUIVI] [Taxi ${mTaxiMarker!!.cabId}] ============")
            Utils.logd(FR_TAG, "old latitude = ${mTaxiMarker!!.latitude} / new latitude = $latitude")
            Utils.logd(
                FR_TAG,
                "old longitude = ${mTaxiMarker!!.longitude} / new longitude = $longitude"
            )

            // Mouvement seulement si la latitude et la longitude ont toutes deux changé
            if (mTaxiMarker!!.latitude != latitude) {
                if (mTaxiMarker!!.longitude != longitude) {
                    val previousTime = mTaxiMarker!!.currentTime
                    val elapsedTime = currentTimeMillis - previousTime
                    Utils.logd(
                        FR_TAG,
                        "old time = $previousTime -  current time = $currentTimeMillis donc temps écoulé = $elapsedTime"
                    )
                    // Elapsed time is converted to hours for the km/h comparison.
                    val time = Utils.convertMillisToHours(elapsedTime)
                    Utils.logd(FR_TAG, "Time elapsed : $time heures")

                    val oldLat = mTaxiMarker!!.latitude!!
                    val oldLng = mTaxiMarker!!.longitude!!

                    val distance = MapUtils.getDistanceFromLatLonInKm(oldLat, oldLng, latitude, longitude)

                    // Calcul vitesse en Km/h
                    val speed: Double = MapUtils.getSpeed(distance, time)

                    Utils.logw(FR_TAG, "La vitesse est de ${speed}Km/h")

                    // Dans le cas où la vitesse est ridiculement lente alors ne pas bouger l'icone
                    if (speed <= 10) {
                        Utils.logw(FR_TAG, "La vitesse est inférieure à 10 km/h")
                    } else {
                        val finalTaxiPosition = Location("finalTaxiPosition").apply {
                            this.latitude = latitude
                            this.longitude = longitude
                        }
                        val oldPosition = LatLng(mTaxiMarker!!.latitude!!, mTaxiMarker!!.longitude!!)
                        val newPosition = LatLng(latitude, longitude)

                        val bearing = MapUtils.getBearing(oldPosition, newPosition)
                        Utils.logd(FR_TAG, "bearing = $bearing")

                        moveVehicle(mTaxiMarker!!, finalTaxiPosition)
                        if (!bearing.isNaN()) {
                            rotateMarker(mTaxiMarker!!, bearing)
                        }
                    }
                } else {
                    Utils.logw(
                        FR_TAG,
                        "La nouvelle localisation est identique à la précédente"
                    )
                }
            } else {
                Utils.logw(
                    FR_TAG,
                    "La nouvelle localisation est identique à la précédente"
                )
            }
            mTaxiMarker?.currentTime = currentTimeMillis
        } else {
            val markerOptions = MarkerOptions().apply {
                this.position(LatLng(latitude, longitude))
                this.icon(BitmapDescriptorFactory.fromResource(fr.alloangerstaxi.android.R.mipmap.taxi_test_6))
                this.title("Taxi")
                this.anchor(0.5f, 0.5f)
            }

            val randomBearing = MapUtils.getRandomBearing()
            markerOptions.rotation(randomBearing)

            mTaxiMarker = Taxi(taxiModel.taxi, latitude, longitude, "", System.currentTimeMillis())
                .apply {
                    this.startRotation = randomBearing
                }

            mTaxiMarker?.marker = mMap?.addMarker(markerOptions)
        }

        newCameraCenter()
    }

    private fun moveVehicle(taxi: Taxi, finalPosition: Location, duration: Float = 30000f) {

        if (taxi.isInMove) {
            Utils.logw("CommandFragment", "La précédente animation de mouvement n'est pas terminée")
            return
        }

        taxi.isInMove = true

        val marker = taxi.marker ?: return

        val startLatitude = taxi.latitude
        val startLongitude = taxi.longitude
        if (startLatitude == null && startLongitude == null) {
            Utils.loge("CommandFragment", "Les coordonnées sont incorrect")
            return
        }

        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = AccelerateDecelerateInterpolator()

        // Moves the marker step by step from its last known position to finalPosition
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val fraction = elapsed / duration
                if (fraction < 1f) {
                    val t = interpolator.getInterpolation(fraction)
                    val lat = t * finalPosition.latitude + (1 - t) * startLatitude!!
                    val lng = t * finalPosition.longitude + (1 - t) * startLongitude!!
                    marker.position = LatLng(lat, lng)
                    handler.postDelayed(this, 16)
                } else {
                    marker.position = LatLng(finalPosition.latitude, finalPosition.longitude)
                    taxi.latitude = finalPosition.latitude
                    taxi.longitude = finalPosition.longitude
                    taxi.isInMove = false
                    marker.isVisible = true
                }
            }
        })
    }

    private fun rotateMarker(
        taxi: Taxi,
        toRotation: Float
    ) {

        if (taxi.isInRotation) {
            Utils.logw("CommandFragment", "La précédente animation de rotation n'est pas terminée")
            return
        }

        taxi.isInRotation = true
        Utils.logd("CommandFragment", "Début rotation")
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = LinearInterpolator()

        // Turns the marker step by step from its start rotation to toRotation
        handler.post(object : Runnable {
            override fun run() {
                val fraction = (SystemClock.uptimeMillis() - start) / 1000f
                if (fraction < 1f) {
                    val t = interpolator.getInterpolation(fraction)
                    taxi.marker?.rotation = t * toRotation + (1 - t) * taxi.startRotation
                    handler.postDelayed(this, 16)
                } else {
                    taxi.marker?.rotation = toRotation
                    taxi.startRotation = toRotation
                    taxi.isInRotation = false
                }
            }
        })
    }

    /**
     * Nettoie les sharedPreferences lors de la fin ou de l'annulation du trajet
     */
    private fun finishTrip() {
        mDatabase?.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null))
        // ---
        goneProgressBar()
        // ---
        mOrderingState = PANEL_PHASE_ACTIONS
        BaseActivity.mPreferences.edit().putString("current_trip", "").putInt("app_state", mOrderingState).apply()
        // ---
        AlertHelper.get().cancelAll()
        removeTaxiAndBackToDefaultPhase()
    }
    /**
     * La commande a été annulée
     */
    fun cancelTrip() {
        BaseActivity.mPreferences.edit().putString("last_trip", BaseActivity.mPreferences.getString("current_trip", "")).apply()
        finishTrip()
    }
    /**
     * Terminer le trajet manuellement, une fois le voyage terminé
     */
    private fun endTrip() {
        BaseActivity.mPreferences.edit().putString("man_term_trip", BaseActivity.mPreferences.getString("current_trip", "")).apply()
        finishTrip()
    }

    private fun onCancelTripDialog(fragment: CommandFragment, view: View) {
        val builder = MaterialAlertDialogBuilder(
            ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme)
        )
        val inflater = Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        if (inflater != null) {
            val dialogueView =
                inflater.inflate(R.layout.dialog_cancel_trip, null)
            builder.setView(dialogueView)
            val alertDialog = builder.create()
            alertDialog.show()
            (dialogueView.findViewById<View>(R.id.button_cancel) as Button).setOnClickListener {
                dismissDialog(alertDialog, it)
            }
            (dialogueView.findViewById<View>(R.id.button_action) as Button).setOnClickListener {
                confirmCancelTrip(fragment, alertDialog, it)
            }
        }
    }

    /* ----------------------------------------------------------------- */
    /* APPEL API ANNULATION DE COURSE                                     */
    /* ----------------------------------------------------------------- */

    private fun dismissDialog(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    private fun confirmCancelTrip(fragment: CommandFragment, alertDialog: AlertDialog, view: View) {
        val currentTrip = BaseActivity.mPreferences.getString("current_trip", "")
        if (currentTrip != "") {
            val item = Bundle()
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Main")
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, "Annulation de la course $currentTrip")
            fragment.mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, item)
            val url = URL.BOOKING.endpoint + "/" + currentTrip + URL.BOOKING_DELETE.endpoint
            val builder = Network.Builder.get(url).setTag(UrlTag.BOOKING_DELETE)
                .addHeaders("Authorization", "Basic " + Network.getAuthStr())
            Network.request(builder).getAsJSONObject(CancelTripResponseListener(fragment))
        } else {
            fragment.mDatabase?.deleteCurrentTrip(null)
            fragment.goneProgressBar()
            fragment.mOrderingState = PANEL_PHASE_ACTIONS
            BaseActivity.mPreferences.edit().putInt("app_state", fragment.mOrderingState).apply()
            AlertHelper.get().cancelAll()
            fragment.removeTaxiAndBackToDefaultPhase()
        }
        alertDialog.dismiss()
    }

    private fun runCheckCommingTripsState(addCommand: Boolean?, trip: String) {
        BaseActivity.mPreferences.edit().putString("current_trip", trip).apply()
        try {
            if (MainApplication.getInstance()?.checkCommingTripsStateThread == null ||
                 !MainApplication.getInstance()?.checkCommingTripsStateThread?.isAlive!!) {
                Utils.logw(TAG, "Démarrage du thread CheckCommingTripsStateThread...")
                MainApplication.getInstance()?.checkCommingTripsStateThread = CheckCommingTripsStateThread()
                MainApplication.getInstance()?.checkCommingTripsStateThread?.start()
            }
            else Utils.logw(TAG, "CheckCommingTripsStateThread est déjà en cours d'exécution")
            if (addCommand == true) MainApplication.getInstance()?.checkCommingTripsStateThread!!.addCommand()
        }
        catch (e: IllegalStateException) { Utils.loge(TAG, "Impossible de démarrer le thread CheckCommingTripsStateThread : CheckCommingTripsState est déjà en cours d'exécution") }
        catch (e: java.lang.Exception) { Utils.loge(TAG, "Impossible de démarrer le thread CheckCommingTripsStateThread : " + e.message) }
    }

    internal fun runRadarThread() {
        if (!Variables.IS_LOGGED_IN && "towncabs" == "citycabs") {
            Utils.logw(TAG, "City Cabs ne peut pas afficher les taxis si l'utilisateur n'est pas connecté")
            stopRadarThread()
            return
        }
        try {
            if (MainApplication.getInstance()?.radarThread == null ||
                 !MainApplication.getInstance()?.radarThread?.isAlive!!) {
                Utils.logw(TAG, "Démarrage du thread radarThread...")
                MainApplication.getInstance()?.radarThread = RadarThread()
                MainApplication.getInstance()?.radarThread?.start()
            }
        }
        catch (e: IllegalStateException) { Utils.loge(TAG, "Impossible de démarrer le thread radarThread : radar est déjà en cours d'exécution") }
        catch (e: java.lang.Exception) { Utils.loge(TAG, "Impossible de démarrer le thread radarThread : " + e.message) }
    }

    fun requestRadarThread(inCommand: Boolean = false, placeModel: PlaceModel? = null) {
        try {
            if (MainApplication.getInstance()?.radarThread != null &&
                MainApplication.getInstance()?.radarThread?.isAlive!!) {
                val radarMessage = RadarMessage()
                radarMessage.inCommand = inCommand
                radarMessage.placeModel = placeModel
                MainApplication.getInstance()?.radarThread?.requestRadar(radarMessage)
            }
        }
        catch (e: java.lang.Exception) { Utils.loge(TAG, "requestRadarThread erreur : " + e.message) }
    }

    fun stopCheckCommingTripsState() {
        if (MainApplication.getInstance()?.checkCommingTripsStateThread == null) return
        MainApplication.getInstance()
            ?.checkCommingTripsStateThread?.fromThreadCommands?.add(Command(CommandType.CtShutdown, null))
    }

    fun stopRadarThread() {
        MainApplication.instance?.radarThread?.let {
            if (MainApplication.instance?.radarThread?.isAlive == true) {
                Utils.logw("CommandFragment", "Arrêt du thread radarThread...")
                it.fromThreadCommands.add(Command(CommandType.CtShutdown, null))
            } else {
                Utils.loge("CommandFragment", "radarThread est déjà arrêté")
            }
        } ?: run {
            Utils.loge("CommandFragment", "Impossible d'arrêter le thread radarThread, il n'existe pas")
        }
    }

    fun getAkoscbUser() {
        AkosCbRequest.getAkoscbUser(requireActivity(), object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    try {
                        val akoscbUser: AkoscbUser = Gson().fromJson(response.toString(), AkoscbUser::class.java)
                        AkosCbRequest.saveAkoscbUser(akoscbUser)
                        if (akoscbUser.blocked == false) {
                            AkosCbRequest.setAkosCBUser(true)
                        }

                        // Rafraîchir la liste des cartes
                        val intent = Intent()
                        intent.action = "fr.alloangerstaxi.android.cards"
                        this@CommandFragment.activity?.sendBroadcast(intent)
                        this@CommandFragment.selectPaiementCbInApp(true, false)

                    } catch (e: Exception) {
                        Utils.loge("CommandFragment", "Erreur Utilisateur AKOSCB : " + e.message)
                    }
                }

                override fun onError(anError: ANError) {
                    Utils.loge("CommandFragment", "ERREUR Utilisateur AKOSCB : Impossible de récupérer les informations de l'utilisateur Akoscb")
                }
            })
    }

    fun requestRadar(inCommand: Boolean = false) {
        thread {
            if (!TokenRequest.accessTokenIsValid()) {
                if (!TokenRequest.accesToken(true)) {
                    if (!TokenRequest.accesToken()) {
                        loge(TAG, "Impossible de récupérer le token")
                        return@thread
                    }
                }
            }
            activity?.runOnUiThread {
                loge(TAG, "RADAR")
                val lat = mMap!!.projection.visibleRegion.farRight.latitude
                val lng = mMap!!.projection.visibleRegion.farRight.longitude
                val latBottom = mMap!!.projection.visibleRegion.nearLeft.latitude
                val lngBottom = mMap!!.projection.visibleRegion.nearLeft.longitude

                // Radius in meters: half the haversine distance (miles) across the visible region
                val R = 3958.75
                val dLat = Math.toRadians(latBottom - lat)
                val dLng = Math.toRadians(lngBottom - lng)
                val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(latBottom)) * sin(dLng / 2) * sin(dLng / 2)
                val c = 2 * atan2( sqrt(a), sqrt(1 - a))
                val d = R * c
                val radius = (d * 1609).toFloat() / 2

                Network.request(
                    Network.Builder.getHub(URL.RADAR)
                        .setTag(UrlTag.RADAR)
                        .addHeaders("Authorization", "Bearer " + Variables.TOKEN.TOKEN?.access_token)
                        .addHeaders("Domain-Id", "alloangers")
                        .addQueryParameter("latitude", "${mMap!!.cameraPosition.target.latitude}")
                        .addQueryParameter("longitude", "${mMap!!.cameraPosition.target.longitude}")
                        .addQueryParameter("radius", "${radius.toInt()}")
                        .also { builder ->
                            BaseActivity.mPreferences.getString("subscriber_code", null)?.let {
                                if ("alloangers" == "calnofen") {
                                    builder.addQueryParameter("subscriberCode", it)
                                }
                            }
                        }
                )
                    .getAsOkHttpResponseAndJSONArray(RadarResponseListener(inCommand, this))
            }
        }
    }

    internal fun disableCommandPanel() {
        runOnUI {
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_no_coverage)?.visibility = View.VISIBLE
        }
    }

    internal fun enableCommandPanel() {
        runOnUI {
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_no_coverage)?.visibility = View.GONE
        }
    }

    @Throws(JSONException::class)
    internal fun putRadarMarkers(array: JSONArray?) {
        /*  ********** TAXI RADAR ********** */
        if (!mHaveToRequestRadar) return

        if (!Variables.SPE.settings.fleet_position_enabled) {
            Utils.logw("CommandFragment", "L'affichage des taxis sur la carte est désactivé")
            return
        }

        val newTaxis = ArrayList<Taxi>()

        if (array != null && array.length() > 0) {

            val arraySize = array.length()

            for (i in 0 until arraySize) {
                val taxiItem = array.getJSONObject(i)

                val latitude = taxiItem.getDouble("latitude")
                val longitude = taxiItem.getDouble("longitude")
                val primaryPoint = LatLng(latitude, longitude)
                val markerOptions = MarkerOptions().apply {
                    position(primaryPoint)
                    icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi_test_6))
                    anchor(0.5f, 0.5f)
                    val randomBearing = MapUtils.getRandomBearing()
                    rotation(randomBearing)
                }
                val newTaxi = Taxi(
                    taxiItem.getString("cabId"),
                    latitude,
                    longitude,
                    taxiItem.getString("companyName"),
                    System.currentTimeMillis()
                )

                newTaxis.add(newTaxi)

                var isNewTaxi = true
                var foundTaxi: Taxi? = null
                for (taxi in mTaxis) {
                    if (taxi == newTaxi) {
                        isNewTaxi = false
                        foundTaxi = taxi
                    }
                }

                /**
                 * Si la voiture n'est pas sur la carte, je l'ajoute.
                 * Sinon, je récupère et j'update ses infos et sa position.
                 */
                if (isNewTaxi) {
                    val marker = mMap?.addMarker(markerOptions)

                    newTaxi.marker = marker
                    newTaxi.startRotation = markerOptions.rotation

                    mTaxis.add(newTaxi)
                } else {
                    if (foundTaxi?.marker != null) {
                        foundTaxi.latitude?.let { lat ->
                            foundTaxi.longitude?.let { lon ->
                                val currentTime = System.currentTimeMillis()
                                if (foundTaxi.latitude != latitude && foundTaxi.longitude != longitude) {
                                    val diff = currentTime - foundTaxi.currentTime
                                    val timeElapsedHours = Utils.convertMillisToHours(diff)
                                    val distance = MapUtils.getDistanceFromLatLonInKm(
                                        lat,
                                        lon,
                                        latitude,
                                        longitude
                                    )

                                    val speed = MapUtils.getSpeed(distance, timeElapsedHours)

                                    if (!(speed <= 10.0)) {
                                        val finalPosition = Location("finalPosition")
                                        finalPosition.latitude = latitude
                                        finalPosition.longitude = longitude

                                        val bearing = MapUtils.getBearing(
                                            LatLng(lat, lon),
                                            LatLng(latitude, longitude)
                                        )

                                        moveVehicle(foundTaxi, finalPosition)

                                        if (!bearing.isNaN()) {
                                            rotateMarker(foundTaxi, bearing)
                                        }
                                    }
                                }


                                foundTaxi.currentTime = currentTime
                            }
                        }
                    }
                }
            }
        }

        /**
         * Je supprime les taxis qui n'ont pas été récupérés
         */
        for (i in mTaxis.indices.reversed()) {
            if (!newTaxis.contains(mTaxis[i])) {
                deleteTaxiRadar(mTaxis[i])
            }
        }
    }

    private fun deleteTaxiRadar(taxi: Taxi) {
        try {
            val marker: Marker? = taxi.marker

            marker?.remove()

            mTaxis.remove(taxi)
        } catch (e: Exception) {
            Utils.loge(
                "CommandFragment",
                "Une erreur est survenue lors de la suppression du taxi " + taxi.cabId + " de la compagnie " + taxi.companyName
                        + " : " + e.message
            )
        }
    }

    fun clearTaxisRadar() {
        for (taxi in mTaxis) {
            taxi.marker?.remove()
        }

        mTaxis.clear()
    }  /*  ********** TAXI RADAR ********** */

    /**
     * Récepteur des résultats de l'address du lieu touché sur la carte.
     */
    @SuppressLint("ParcelCreator")
    internal inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {

            val addressOutput = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY")
            val city = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_CITY")
            val zipCode = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_ZIPCODE")
            val number = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_NUMBER")
            val isFrom = resultData.getBoolean("fr.tessa.netcab.RESULT_DATA_KEY_BOOL")
            val pointOnMap = resultData.getBoolean("pointOnMap")
            val fromContact = resultData.getBoolean("fromContact")

            val location: Location? =
                if (Build.VERSION.SDK_INT >= 33) {
                    resultData.getParcelable(
                        "fr.tessa.netcab.LOCATION_DATA_EXTRA",
                        Location::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    resultData.getParcelable<Parcelable>("fr.tessa.netcab.LOCATION_DATA_EXTRA") as? Location
                }

            Utils.logd(
                "CommandFragment",
                "AddressResultReceiver - onReceiveResult : mAddressOutput = $addressOutput" +
                        ", city = $city, zipCode = $zipCode, number = $number, isFrom = $isFrom, pointOnMap = $pointOnMap" +
                        ", location = $location, fromContact = $fromContact"
            )

            if (resultCode == GeocodingConstants.SUCCESS_RESULT) {
                val place: PlaceModel
                if (isFrom) {
                    // set START PLACE text
                    place = PlaceModel()
                    place.street = addressOutput
                    place.city = city
                    place.zipCode = zipCode
                    place.number = number
                    place.latitude = location?.latitude ?: 0.0
                    place.longitude = location?.longitude ?: 0.0

                    setStartPlace(place)

                    mSearchbar?.setDepartProgressHidden()

                } else {
                    // set END PLACE text
                    place = PlaceModel()
                    place.street = addressOutput
                    place.city = city
                    place.zipCode = zipCode
                    place.number = number
                    place.latitude = location?.latitude ?: 0.0
                    place.longitude = location?.longitude ?: 0.0

                    mSearchbar?.setEndPlace(place)
                    mSearchbar?.setArriveeProgressHidden()
                }

                if (pointOnMap) {
                    if (isFrom) {
                        if (PANEL_CURRENT_PHASE != PANEL_PHASE_ACTIONS) {
                            setStartMarker(place)

                            if (mEndMarker != null)
                                showPrice(true)
                        }
                    } else {
                        // Create a marker mEndPoint on the map.
                        setEndMarker(place, true)

                        if (PANEL_CURRENT_PHASE != PANEL_PHASE_ACTIONS)
                            showPrice(true)
                    }
                }

                if (fromContact) {
                    if (isFrom) {
                        newCameraCenter(true, place)
                    } else
                        newCameraCenter(false)
                } else if (PANEL_CURRENT_PHASE == PANEL_PHASE_ACTIONS) {
                    requestRadarThread()
                }
            } else {
                // Si la lecture de l'adresse à échoué, alors on insère simplement
                // la clé de recherche dans le champ de résultat de la Recherche
                if (isFrom) {
                    mSearchbar?.resetStartPlace()
                    if (addressOutput != null)
                        mSearchbar?.setDepartHint(addressOutput)
                    mSearchbar?.setDepartProgressHidden()

                } else {
                    mSearchbar?.resetEndPlace()
                    if (addressOutput != null)
                        mSearchbar?.setArriveeHint(addressOutput)
                    mSearchbar?.setArriveeProgressHidden()
                }
            }
        }
    }
}
