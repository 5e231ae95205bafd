package fr.calnofen.allexi.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.main.search.SearchViewPager
import fr.calnofen.allexi.model.AddressModel
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.Taxi
import fr.calnofen.allexi.utils.CalendarModel
import fr.calnofen.allexi.utils.TouchableMapFragment
import java.util.ArrayList

/**
 * Besides being a fragment, this class receives the Maps SDK callbacks itself and can be
 * registered as a lifecycle observer, so map and lifecycle events arrive on this instance.
 */
class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    /**
     * Everything in the companion exists once per class, not once per instance. A recreated
     * fragment sees the values and view references left by the previous one until they are
     * reassigned.
     */
    companion object {
        private const val TAG = "CommandFragment"

        /**
         * Class-wide handle to a fragment instance, kept apart from whichever instance is
         * currently attached.
         */
        private var mFragment: CommandFragment? = null

        const val REQUEST_CHECK_SETTINGS = 1000

        private var IN_MAIN_APP = false
        /**
         * Starts at 0, which is PANEL_PHASE_ACTIONS. It is meant to hold one of the phase
         * constants below.
         */
        private var PANEL_CURRENT_PHASE = 0
        /**
         * The phase ids run from 0 to 6 and must stay distinct so each phase can be told apart.
         * ON_BOARD takes 5 inside the same range despite its different name.
         */
        const val PANEL_PHASE_ACTIONS = 0
        const val PANEL_PHASE_COMMANDE = 1
        const val PANEL_PHASE_RESA = 2
        const val PANEL_PHASE_SEARCHING_TAXI = 3
        const val PANEL_PHASE_FOUND_TAXI = 4
        const val ON_BOARD = 5 //phase du taxi fayot!
        const val PANEL_PHASE_CHECK = 6
        /**
         * Bound to the main looper, so anything posted here runs on the UI thread and may touch
         * views.
         */
        private var UIHandler: Handler = Handler(Looper.getMainLooper())
        private var IS_SEARCHING_ADDRESS = false
        private var IS_SEARCHING_FROM = false

        //**********************************************************************************************
        // Variables marker from to
        //**********************************************************************************************
        internal var mStartMarker: Marker? = null
        /**
         * Both markers live in the companion and are internal, so the rest of the module can reach
         * them without a fragment instance.
         */
        internal var mEndMarker: Marker? = null

        private var mDate: TextView? = null

        //**********************************************************************************************
        // Resa Views
        //**********************************************************************************************
        private var mDateTime: Long = 0
        private var mCalendarModel: CalendarModel? = null

        /**
         * The chosen address and card are also class-wide, so a selection outlives the fragment
         * instance that made it.
         */
        private var mAddressSelected: AddressModel? = null
        private var mCCSelected: Card? = null

        private var mPaymentMethodCC: View? = null
        private var mPaymentAddress: View? = null

        //Header de paiement et mise à jour des données dans l'interface
        private var mPaymentHeaderText: TextView? = null
        private var mPaymentMethodText: TextView? = null
        private var mPaymentMethodCCText: TextView? = null
        private var mPaymentAddressText: TextView? = null
    }

    internal var mDatabase: SqlDatabase? = null
    internal var priceId: String? = null


    //**********************************************************************************************
    // Variables commande
    //**********************************************************************************************
    private val mTaxis = ArrayList<Taxi>()
    private var mTaxiMarker: Taxi? = null

    //**********************************************************************************************
    // Variables commande
    //**********************************************************************************************
    private var mLibelle: TextView? = null
    internal var mIsMapTouchEnabled = true
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var mHaveToRequestRadar = true

    private var mAddressText: String? = null
    /**
     * Starts true, so coverage is assumed before any state has been recorded.
     */
    internal var lastCoverageState = true
    private var mResultReceiver: AddressResultReceiver? = null


    //**********************************************************************************************
    // Android Views
    //**********************************************************************************************
    private var mDestinationView: View? = null
    private var mSlidingUpPanelAnchored = false
    private var mSlidingUpPanelWasExpanded = false


    //**********************************************************************************************
    // Callbacks
    //**********************************************************************************************
    private var mIsAnUpdate = false
    private var mUpdateId: String? = null


    //**********************************************************************************************
    // Adresse Widget
    //**********************************************************************************************
    private var mAddressEditText: EditText? = null


    //**********************************************************************************************
    // Placesearch
    //**********************************************************************************************
    private val listenerFrom = ListenerAddFromPos { model: PlaceModel -> listenerFromLambda0(model) }

    /**
     * Each listener is built once per instance. The To listener forwards the picked PlaceModel to
     * listenerToLambda1 and the From listener to listenerFromLambda0, so the two ends of the trip
     * are filled through separate paths.
     */
    private val listenerTo = ListenerAddFromPos { model: PlaceModel -> listenerToLambda1(model) }

    //**********************************************************************************************
    // Places SDK
    //**********************************************************************************************
    private var placesClient: PlacesClient? = null
    private var mapFragment: TouchableMapFragment? = null
    /**
     * Nullable because the Maps SDK hands over the GoogleMap asynchronously through
     * OnMapReadyCallback. It cannot be used until that callback has run.
     */
    private var mMap: GoogleMap? = null
    internal var isFromSearch = false

    //**********************************************************************************************
    // variables booleennes
    //**********************************************************************************************
    private var mTaxiFound = false


    private var mOrderingState = 0

    // spe
    private var specifVehicle: Spe.Value? = null
    private var specifPassengers: Spe.Value? = null

    //**********************************************************************************************
    // Payment
    //**********************************************************************************************
    internal var selectedPaymentMethod: Int? = null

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
    private var mTextOrderButton: TextView? = null
    private var mTextOrderButtonDesc: TextView? = null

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

    private var mSearchbar: Searchbar? = null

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
    private var duplicateResultLauncher: ActivityResultLauncher<Intent>? = null

    //**********************************************************************************************
    // CRM
    //**********************************************************************************************
    private var preAuthResultLauncher: ActivityResultLauncher<Intent>? = null

}
