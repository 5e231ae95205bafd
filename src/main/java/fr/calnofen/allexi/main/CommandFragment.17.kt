package fr.calnofen.allexi.main

import android.animation.ValueAnimator
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textview.MaterialTextView
import com.welremex.tessa.demo.R
import fr.calnofen.allexi.adapter.EditableConstraintAdapter
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Taxi
import fr.calnofen.allexi.model.TaxiModel
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.putDouble
import java.util.Calendar

class CommandFragment: Fragment(), OnMapReadyCallback, LifecycleObserver,
    OnMapsSdkInitializedCallback {
    private data class FavoritePlace(
        val idFavoris: Long,
        val address: String?,
        val city: String?,
        val lat: Double?,
        val lng: Double?,
        val libelle: String?
    )

    private val FR_TAG = "CommandFragment"

    private val START_MARKER_TAG = "START_MARKER"
    private val END_MARKER_TAG = "END_MARKER"
    private val CROSSHAIR_ANIM_DURATION = 100L

    /**
     * Panel phases (0–5) and order statuses (6–10) use separate numbers, so they cannot be
     * mistaken for each other.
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

    companion object {
        /**
         * These are companion fields, so one value is shared by every instance and lasts past
         * fragment recreation.
         */
        private var PANEL_CURRENT_PHASE: Int = 0
        private var IS_SEARCHING_FROM = true
        internal var mStartMarker: Marker? = null
        internal var mEndMarker: Marker? = null
        private var mPaymentMethodCC: View? = null

        fun runOnUI(action: Runnable) {
            Handler(Looper.getMainLooper()).post(action)
        }
    }

    /**
     * This holds the millisecond part of the creation time, from 0 to 999.
     */
    private var DIALOG_UNIQUE_ID: Int = Calendar.getInstance().get(Calendar.MILLISECOND)

    private var mTaxiMarker: Taxi? = null
    private var mApp: MainApplication = MainApplication.getInstance()!!
    private var mLayout: ConstraintLayout? = null
    private var mSearchbar: Searchbar? = null
    private var mAddressEditText: EditText? = null
    private var mMap: GoogleMap? = null
    private var mTypeBerline: View? = null
    private var mTypeBreak: View? = null
    private var mTypeMonospace: View? = null
    private var mTypeVan: View? = null
    private var mTypePmr: View? = null
    private var mPaymentMethod: View? = null
    private var mPaymentCbOnBoard: View? = null
    private var mPaymentEspeces: View? = null
    private var mPaymentAmex: View? = null
    private var mTextViewBalance: MaterialTextView? = null
    private var mColorPrimary: Int = R.color.colorPrimary
    private var mColorAccent: Int = R.color.colorAccent

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        if (renderer == MapsInitializer.Renderer.LATEST) {
            Utils.logd("MapsDemo", "The latest version of the renderer is used.")
        } else {
            Utils.logd("MapsDemo", "The legacy version of the renderer is used.")
        }
    }

    /*  -------  FONCTIONS BASEACTIVITY  -------- */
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

            // While the crosshair is shown, the start marker is removed and the end marker is
            // hidden by alpha but kept. The hide branch restores both, rebuilding the start marker
            // from the search bar.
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
            // The view becomes GONE only when the fade ends, so the fade stays visible.
            requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.animate()
                ?.alpha(0.0f)?.setDuration(CROSSHAIR_ANIM_DURATION)?.withEndAction {
                requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility =
                    View.GONE
            }?.start()
            requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow)?.animate()
                ?.alpha(0.0f)?.start()
            setStartMarker(mSearchbar?.startPlace)
        }
    }

    fun baseActivityCall1() {
        // When the edit text or its text is null, this is false, so the address counts as not
        // empty.
        val isCurrentAddressEmpty: Boolean = mAddressEditText?.text?.length == 0

        if (isCurrentAddressEmpty) {
            if (IS_SEARCHING_FROM) {
                Utils.logw(FR_TAG, "baseActivityCall1() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
                setPanelPhase(PANEL_PHASE_DEFAULT)
            } else {
                mEndMarker?.remove()
                mEndMarker = null
            }
        }

        setSearchAddress(false, true)

        mSearchbar?.setVisible()

        newCameraCenter()
    }

    fun baseActivityCall2() {
        Utils.logw(FR_TAG, "baseActivityCall2() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        // This posts to the main looper, so it runs later even when called on the main thread.
        runOnUI { setPanelPhase(PANEL_PHASE_DEFAULT) }
    }

    fun baseActivityCall3() {
        runOnUI {
            if (mTaxiMarker != null) {
                if (mTaxiMarker!!.marker != null) {
                    mTaxiMarker!!.marker?.remove()
                }
            }

            mTaxiMarker = null

            Utils.logw(FR_TAG, "baseActivityCall3() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
            setPanelPhase(PANEL_PHASE_DEFAULT)
        }
    }

    fun setLocation(location: Location?) {
        if (location == null) return
        // With no map, the location is not saved either; the last position is stored only once the
        // map exists.
        if (mMap == null) return

        val latLng = LatLng(location.latitude, location.longitude)

        BaseActivity.mPreferences.edit().putDouble(Variables.MY_LOCATION.LAST_POS_LAT, location.latitude)
            .putDouble(Variables.MY_LOCATION.LAST_POS_LNG, location.longitude).apply()

        // The camera follows the user only in the default phase, and keeps the current zoom.
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_DEFAULT) {
            val cameraPosition = CameraPosition.Builder().target(latLng)
                .zoom(mMap!!.cameraPosition.zoom).build()
            mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    fun updateTaxiPos(taxiModel : TaxiModel){
        val latitude = taxiModel.driverLatitude
        val longitude = taxiModel.driverLongitude
        Utils.logw(FR_TAG, "updateTaxiPos PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")

        // The taxi is drawn and followed only in the move-to phase; other updates are ignored.
        if (PANEL_CURRENT_PHASE != PANEL_PHASE_MOVE_TO) return
        // A zero latitude or longitude is treated as no fix, and the update is dropped.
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

                        // The move and the rotation run at the same time: 1500 ms for the move and
                        // 1200 ms for the rotation.
                        moveVehicle(mTaxiMarker!!, finalTaxiPosition)
                        if (!bearing.isNaN()) {
                            rotateMarker(mTaxiMarker!!, bearing!!.toFloat())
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
            // The timestamp is refreshed on every tracked update, even when the marker did not
            // move, so the next speed covers only the last interval.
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

            // The first fix only places the marker; speed and movement start from the next update,
            // timed from this instant.
            mTaxiMarker = Taxi(taxiModel.taxi, latitude, longitude, "", System.currentTimeMillis())
                .apply {
                    // The start rotation is the same random bearing given to the marker, so the
                    // first rotation starts from the angle shown.
                    this.setStartRotation(randomBearing)
                }

            mTaxiMarker?.marker = mMap?.addMarker(markerOptions)
        }

        newCameraCenter()
    }


    /*  -------  FONCTIONS BASEACTIVITY  -------- */



    private fun moveVehicle(taxi: Taxi, newPosition: Location, delay: Float = 0f) {
        if(taxi.marker == null || mMap == null || taxi.marker?.position == null) return;

        // Movement starts from where the marker is drawn now, not from the stored coordinates, so
        // a new update during an animation continues from the current point.
        val startPosition = taxi.marker!!.position
        val endPosition = LatLng(newPosition.latitude, newPosition.longitude)

        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1f).apply {
            this.duration = 1500
            // A zero or negative delay starts at once; a fraction is cut off, so 2.9 becomes 2 ms.
            this.startDelay = if (delay > 0) delay.toLong() else 0
            this.addUpdateListener {
                val v = it.animatedFraction
                val position = LocalPositionUtils().interpolate(v, startPosition, endPosition)
                if (DEBUG) taxi.marker?.title = position.toString().replace("lat/lng: ", "")
                taxi.marker?.position = position
            }
        }

        valueAnimator.start()
    }

    private fun rotateMarker(taxi: Taxi, toRotation: Float){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val handler = Handler(Looper.getMainLooper())
            val start = SystemClock.uptimeMillis()
            val startRotation = taxi.getStartRotation()
            val duration: Long = 1200

            val interpolator = LinearInterpolator()

            // The rotation is posted again every 16 ms until the elapsed time reaches the 1200 ms
            // duration. Below Lollipop the marker is not rotated.
            handler.post(object : Runnable {
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration)

                    // This is a linear blend: at t = 0.5, from 0 to 90 gives 45.
                    val rot = t * toRotation + (1 - t) * startRotation
                    taxi.marker?.rotation = if (-rot > 180) rot / 2 else rot

                    if (t < 1.0) {
                        handler.postDelayed(this, 16)
                    }
                }
            })
        }
    }

    private fun setMyLocation(isEnabled: Boolean) {
        mMap?.uiSettings?.isMyLocationButtonEnabled = isEnabled
        // Turning this off also hides the my-location layer. Turning it on only enables the button
        // and does not turn the layer back on.
        if (!isEnabled) mMap?.isMyLocationEnabled = false
    }

    private fun dp2px(dp: Double): Int {
        val metrics = DisplayMetrics()
        val wm = requireView().context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        wm?.defaultDisplay?.getMetrics(metrics)
        val logicalDensity = metrics.density
        // Round to the nearest pixel: 88 dp at density 2.75 gives 88 × 2.75 + 0.5 = 242.5, which
        // becomes 242 px.
        return (dp * logicalDensity + 0.5).toInt()
    }

    private fun addConstraints() {
        val context: Context = MainApplication.getInstance()?.getApplicationContext() ?: return

        // The column count comes from Utils.calculateNbOfColumns with 110 for the context.
        val width = Utils.calculateNbOfColumns(context, 110)
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.layoutManager =
            GridLayoutManager(context, width)

        // An empty or null map hides the list. Otherwise its entries are copied into a new list
        // for the adapter.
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

    private fun updateVehicles() {
        // Each type button is shown only when its id (22, 11, 12, 23, 4) is found; the same ids
        // drive the default choice below.
        mTypeBerline?.visibility =
            if (Utils.getVehicleSpeFromId(22) != null) View.VISIBLE else View.GONE
        mTypeBreak?.visibility =
            if (Utils.getVehicleSpeFromId(11) != null) View.VISIBLE else View.GONE
        mTypeMonospace?.visibility =
            if (Utils.getVehicleSpeFromId(12) != null) View.VISIBLE else View.GONE
        mTypeVan?.visibility =
            if (Utils.getVehicleSpeFromId(23) != null) View.VISIBLE else View.GONE
        mTypePmr?.visibility = if (Utils.getVehicleSpeFromId(4) != null) View.VISIBLE else View.GONE

        selectVehicleType(defaultVehicleOption())
    }

    /**
     * The first true flag wins, so acompte overrides mpc, which overrides autorisation_preauth. A
     * null flag counts as false.
     */
    private val privilege: Int
        get() = when {
            mApp.acompte == true -> 4 // TPE PUSH DRIVER (NORMAL + PRE-AUTH)+
            mApp.mpc == true -> 3 // TPE PUSH DRIVER (NORMAL + PRE-AUTH)
            mApp.autorisation_preauth == true -> 2 // PRE-AUTH
            else -> 1 // NORMAL
        }

    // 4 + 3 + 2 + 1
    private fun showPaiementABord(): Boolean = mApp.isPaiementABord == true

    // 4 + 3 + 2 + 1
    private fun showPaiementCbInApp(): Boolean =
        privilege == 2 && mApp.fidelity?.enable == true

    // 3
    private fun showPaiementEspeces(): Boolean =
        privilege == 3 && mApp.showCash == true

    // 3
    private fun showPaiementCbOnboard(): Boolean =
        privilege == 3 && mApp.showCB == true

    // 3
    private fun showPaiementAmex(): Boolean =
        privilege == 3 && mApp.autorisation_amex == true && mApp.showCB == true

    // 4
    private val showPaiementVoucher: Boolean get() = privilege == 4

    // TPE PUSH DRIVER offline + paiement en compte éventuel
    internal fun updatePayments() {

        /* -- Ajout toutes les modes de paiement qui doivent être affichées -- */

        mPaymentMethod?.visibility = if (showPaiementABord()) View.VISIBLE else View.GONE
        mPaymentEspeces?.visibility = if (showPaiementEspeces()) View.VISIBLE else View.GONE
        mPaymentCbOnBoard?.visibility = if (showPaiementCbOnboard()) View.VISIBLE else View.GONE
        mPaymentAmex?.visibility = if (showPaiementAmex()) View.VISIBLE else View.GONE
        // In-app card is shown only at privilege 2, so an account with acompte or mpc never sees
        // it.
        mPaymentMethodCC?.visibility = if (showPaiementCbInApp()) View.VISIBLE else View.GONE

        updatePaiementEnCompte()
        selectDefaultPayment()
    }

    private val isPayementEnCompteEnabled: Boolean get() = Variables.VARS?.isGiveDriverPayment == true

    internal fun updatePaiementEnCompte(@Suppress("UNUSED_PARAMETER") l: Long = 0L) {
        // The balance is always hidden here, and the argument is ignored.
        mTextViewBalance?.visibility = View.GONE
    }

    private fun defaultVehicleOption(): Int? {
        val PREF_DEFAULT_CATEGORY_VALUE = "PREF_DEFAULT_CATEGORY_VALUE"
        val mPrefs = requireContext().getSharedPreferences(
            PREF_DEFAULT_CATEGORY_VALUE,
            Context.MODE_PRIVATE
        )
        // A stored preference wins. Without one, the first available type in the order 22, 11, 12,
        // 23, 4 is used. If none is available, the fallback is 2 when isUseTaxi is false and 1
        // otherwise, including when VARS is null.
        var defaultValue = if (Variables.VARS?.isUseTaxi == false) {
            2
        } else {
            1
        }
        if (Utils.getVehicleSpeFromId(22) != null) {
            defaultValue = 22
        } else if (Utils.getVehicleSpeFromId(11) != null) {
            defaultValue = 11
        } else if (Utils.getVehicleSpeFromId(12) != null) {
            defaultValue = 12
        } else if (Utils.getVehicleSpeFromId(23) != null) {
            defaultValue = 23
        } else if (Utils.getVehicleSpeFromId(4) != null) {
            defaultValue = 4
        }
        return mPrefs?.getInt(PREF_DEFAULT_CATEGORY_VALUE, defaultValue)
    }

    /**
     * A null or unknown type leaves every vehicle button unselected.
     */
    private fun selectVehicleType(vehicleType: Int?) {
        mTypeBerline?.findViewById<AppCompatImageButton>(R.id.icone_type_view)
            ?.isSelected = vehicleType == 22
        mTypeBreak?.findViewById<AppCompatImageButton>(R.id.icone_type_view)
            ?.isSelected = vehicleType == 11
        mTypeMonospace?.findViewById<AppCompatImageButton>(R.id.icone_type_view)
            ?.isSelected = vehicleType == 12
        mTypeVan?.findViewById<AppCompatImageButton>(R.id.icone_type_view)
            ?.isSelected = vehicleType == 23
        mTypePmr?.findViewById<AppCompatImageButton>(R.id.icone_type_view)
            ?.isSelected = vehicleType == 4

    }

    /**
     * Codes: 0 cash, 1 pay on board, 2 Amex, 3 in-app card, 4 card on board. A missing SPE falls
     * back to 0, which selects cash.
     */
    private val defaultPayment: Int get() = Variables.SPE?.DEFAULTPAYMENT ?: 0

    private fun selectDefaultPayment() {
        mPaymentMethod?.findViewById<AppCompatImageButton>(R.id.icon_type_view)
            ?.isSelected = (defaultPayment == 1)
        mPaymentAmex?.findViewById<AppCompatImageButton>(R.id.icon_type_view)
            ?.isSelected = (defaultPayment == 2)
        mPaymentMethodCC?.findViewById<AppCompatImageButton>(R.id.icon_type_view)
            ?.isSelected = (defaultPayment == 3)
        mPaymentEspeces?.findViewById<AppCompatImageButton>(R.id.icon_type_view)
            ?.isSelected = (defaultPayment == 0)
        mPaymentCbOnBoard?.findViewById<AppCompatImageButton>(R.id.icon_type_view)
            ?.isSelected = (defaultPayment == 4)
    }

    fun setSearchAddress(isSearching: Boolean, justUpdate: Boolean = false) {
        // In the default phase this returns before anything changes, including IS_SEARCHING_FROM.
        if (PANEL_CURRENT_PHASE == PANEL_PHASE_DEFAULT) return

        if (IS_SEARCHING_FROM) {
            // This needs the start marker to carry a PlaceModel tag; with no marker the non-null
            // cast throws.
            mSearchbar?.setStartPlace(mStartMarker?.tag as PlaceModel)
            mSearchbar?.setText("")
            mSearchbar?.endPlace = null
        }

        this.mSearchbar?.visibility = if (isSearching) View.VISIBLE else View.GONE
        this.mAddressEditText?.visibility = if (!isSearching) View.VISIBLE else View.GONE
        mLayout
            ?.findViewById<View>(R.id.main_wrapper_search_phone_pick)?.visibility =
            if (isSearching) View.VISIBLE else View.GONE

        if (!justUpdate) {
            // While searching, the end marker must carry a PlaceModel tag, or the cast throws.
            this.newCameraCenter(IS_SEARCHING_FROM, if (isSearching) mEndMarker?.tag as PlaceModel else null)
        }

        // The flag flips only when a search opens, and only after newCameraCenter above has read
        // the old value; closing the search leaves it as it is.
        IS_SEARCHING_FROM = if (!isSearching) IS_SEARCHING_FROM else !IS_SEARCHING_FROM
    }
}
