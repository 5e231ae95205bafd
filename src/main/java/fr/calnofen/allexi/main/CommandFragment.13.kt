package fr.calnofen.allexi.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.alloangerstaxi.android.R as AppR
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.TaxiModel
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.utils.Utils
import java.util.Calendar

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver,
    OnMapsSdkInitializedCallback {
    private var mToolbar: Toolbar? = null // The upper part of the Activity
    var mDatabase: SqlDatabase? = null
    private var specifPassengers: Spe.Value? = null
    // Identifiers
    private var mUpdateId: String? = null
    // Booleans
    private var mTaxiFound = false
    private var mIsAnUpdate = false
    // ---------------------------------------------------------------------------------------------
    // Others
    private var mSearchbar: Searchbar? = null
    private var mOrderingState = 0
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * L'évènement de l'arrivée du taxi
     * Met à jour le bottomSheet et appelle les méthodes d'animation sur la vue
     */
    private fun updateTaxiFound(taxiModel: TaxiModel) {
        // ---
        if (!mTaxiFound) {
            // Skipped once mTaxiFound is true, so later updates refresh the details without
            // replaying the reveal.
            setFoundTaxi()
            rippleEffect() // Animer la transition
        }
        // ---
        setTaxiInformations(taxiModel)
        // ---
        val message = taxiModel.description
        // A null description leaves the previous label in place.
        if (message != null) {
            val foundText = requireView().findViewById<TextView>(R.id.libelle_found)
            foundText?.text = message
        }
        // ---
        when (taxiModel.state) {
            // In these states the ETA and its unit are shown. In states 8 and 9 they are hidden.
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
                        // An empty or missing ETA is shown as "..." with the plural unit.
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
                if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
                    // The cancel and end buttons are only switched while the panel is in phase 3
                    // or 4. In other phases they keep their current visibility.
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
                if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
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
                mOrderingState = 5
                // Storing 5 in app_state lets the "now" button reopen phase 4 (the 4, 5 branch)
                // after the view is rebuilt.
                BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
                // ---
                if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }
    /**
     * Affiche les informations du taxi
     */
    private fun setTaxiInformations(taxiModel: TaxiModel) {
        // Brand and color are both required, and the model is optional. For example, "Mercedes",
        // "Class A", "noire" gives "Mercedes Class A noire". In the else branch, the visibility is
        // left unchanged.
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
     * Réaffiche l'UI de commande, immédiate ou pour plus tard
     */
    fun orderAgainUI(later: Boolean) {
        if (later) {
            setPanelPhase(PANEL_PHASE_ORDER_LATER)
            mToolbar?.title = getString(AppR.string.toolbar_action2)
        } else {
            setPanelPhase(PANEL_PHASE_ORDER_NOW)
            mToolbar?.title = getString(AppR.string.toolbar_action1)
        }
    }
    /**
     * Rappel de l'UI de la réservation pour une modification
     */
    fun orderUpdateUI() {
        // This must be set before setDataFromTripModel() runs, because only then are mUpdateId and
        // the date taken from the booking.
        mIsAnUpdate = true
        // ---
        setPanelPhase(PANEL_PHASE_ORDER_LATER)
        mToolbar?.title = getString(AppR.string.toolbar_action2)
    }
    /**
     * Définit les valeurs de l'UI à partir d'une réservation
     *
     * @param tripModel la réservation
     */
    fun setDataFromTripModel(tripModel: TripList.Booking) {
        // Logique dans le cas où on fait une update
        animateDrawerIconToBackIcon(true)
        if (mIsAnUpdate) {
            mUpdateId = tripModel.id.toString()
            // Date et heure
            val calendar = Calendar.getInstance()
            // A booking without a timestamp falls back to the current time.
            val timeInMills = tripModel.timestamp ?: calendar.timeInMillis
            mDate?.text = Utils.timeToStrDate(timeInMills)
            mDateTime = timeInMills
        }
        // Adresse DEPART
        val startPlaceModel = PlaceModel()
        startPlaceModel.number = tripModel.number
        // Latitude and longitude are both required. Otherwise the start place carries only the
        // street number, and no start marker is placed.
        if (tripModel.departureLatitude != null && tripModel.departureLongitude != null) {
            startPlaceModel.latitude = tripModel.departureLatitude
            startPlaceModel.longitude = tripModel.departureLongitude
            startPlaceModel.placeId = tripModel.departurePlaceId
            // Compléter l'adresse à partir des coordonnées
            val loc =
                Utils.getAddressFromLatLng(MainApplication.getInstance(), startPlaceModel.latitude, startPlaceModel.longitude)
            // If reverse geocoding returns nothing, the place keeps only its coordinates and
            // placeId.
            if (loc != null) {
                startPlaceModel.zipCode = loc.zipCode
                startPlaceModel.street = loc.street
                startPlaceModel.city = loc.city
            }
            setStartMarker(startPlaceModel)
        }
        setStartPlace(startPlaceModel, false)
        // Adresse ARRIVEE
        val endPlaceModel = PlaceModel()
        var address: PlaceModel? = null
        if (tripModel.destinationLatitude != null && tripModel.destinationLongitude != null) {
            endPlaceModel.latitude = tripModel.destinationLatitude
            endPlaceModel.longitude = tripModel.destinationLongitude
            // The destination street comes from the booking text, and the geocoder never
            // overwrites it. The start street, by contrast, comes from the geocoder.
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
            // With no destination coordinates there is no end place, so no price is shown.
            hidePrice()
        }

        // On va parser les spécificités du passager et du véhicule
        var spePassenger: Spe.Value? = null
        var speVehicle: Spe.Value? = null
        // Blank ids are skipped. An id may fill both the passenger and the vehicle value. When
        // several ids match, the last match wins.
        for (str in tripModel.arraySpecificIds) {
            Utils.logd("CommandFragment", "arraySpecificIds = $str")
            if (str != "") {
                try {
                    // On va vérifier pour chaque id si on a en spécificité des informations dont le passager aura besoin
                    var selectSpecificPas = Utils.getPassengerSpeFromId(str.toInt())
                    if (selectSpecificPas != null) {
                        spePassenger = selectSpecificPas
                    }
                    // On va vérifier pour chaque id si on a en spécificité des informations dont le véhicule aura besoin
                    selectSpecificPas = Utils.getVehicleSpeFromId(str.toInt())
                    if (selectSpecificPas != null) {
                        speVehicle = selectSpecificPas
                    }
                } catch (e: Exception) {
                    // An id that is not an integer is only logged; the other ids are still parsed.
                    Utils.loge("CommandFragment", "Impossible de caster l'id de la spécificité en int")
                }
            }
        }
        // On va mettre à jour les valeurs de l'UI grâce aux valeurs précédemment parsées
        // --- [SPE] Passagers
        if (spePassenger != null) {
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
            selectVehicleType(speVehicle.id)
        } else {
            selectVehicleType(null)
        }
        // --- [SPE]
        // On reset les spécificités présentes et on essaye d'insérer les valeurs obtenues depuis le serveur
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.adapter = null
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.layoutManager = null
        addConstraints()
        val message2 = tripModel.message
        if (message2 != null) {
            // With a null message, the comment field keeps whatever text it already had.
            requireView().findViewById<AppCompatEditText>(R.id.comment).setText(message2)
        }
    }
    /**
     * Nettoie les sharedPreferences lors de la fin ou de l'annulation du trajet
     */
    private fun finishTrip() {
        // This must run before current_trip is overwritten with "" below, or the trip id to delete
        // is lost.
        mDatabase?.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null))
        // ---
        goneProgressBar()
        // ---
        mOrderingState = 0
        // current_trip and app_state are written in one apply(), so both reset together.
        BaseActivity.mPreferences.edit().putString("current_trip", "").putInt("app_state", mOrderingState).apply()
        // ---
        AlertHelper.get().cancelAll()
        baseActivityCall3()
    }
    /**
     * La commande a été annulée
     */
    fun cancelTrip() {
        // current_trip is copied to last_trip before finishTrip() clears it; the order matters.
        BaseActivity.mPreferences.edit().putString("last_trip", BaseActivity.mPreferences.getString("current_trip", "")).apply()
        finishTrip()
    }
    /**
     * Terminer le trajet manuellement, une fois le voyage terminé
     */
    private fun endTrip() {
        // Same ordering as cancelTrip: current_trip is saved under man_term_trip before
        // finishTrip() empties it.
        BaseActivity.mPreferences.edit().putString("man_term_trip", BaseActivity.mPreferences.getString("current_trip", "")).apply()
        finishTrip()
    }
    /**
     * L'effet magique une fois que l'utilisateur a été affecté a un taxi
     */
    private fun rippleEffect() {
        // L'animation
        if (Build.VERSION.SDK_INT >= 21) {
            // The reveal grows from the left edge at half the header's height. Its final radius is
            // max(width, height): a 800×200 header starts at y=100 and reaches radius 800,
            // covering the whole header.
            val cx = requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.getHeight()?.div(2) ?: return
            val cy = requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.getWidth()?.let {
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.getHeight()
                    ?.coerceAtLeast(it)?.toFloat()
            } ?: return
            val anim =
                ViewAnimationUtils.createCircularReveal(
                    requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green),
                    0,
                    cx,
                    0f,
                    cy
                )
            requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.visibility =
                View.VISIBLE
            anim.start()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The progress block is hidden only when the reveal ends. Below API 21 it is
                    // hidden at once, with no animation.
                    requireView().findViewById<RelativeLayout>(R.id.bottomsheet_taxi_progress)?.visibility =
                        View.GONE
                }
            })
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.bottomsheet_taxi_progress)?.visibility =
                View.GONE
        }
    }
    /**
     * Ajoute les listeners des boutons du bottomSheet
     */
    private fun bottomSheetActions(view: View) {
        val nowButton = view.findViewById<View>(AppR.id.button_commander_now)
        val laterButton = view.findViewById<View>(AppR.id.button_commander_resa)
        nowButton.setOnClickListener { v: View? ->
            when (mOrderingState) {
                3 -> {
                    setPanelPhase(3)
                    animateDrawerIconToBackIcon(true)
                }
                4, 5 -> {
                    Utils.logw("CommandFragment", "bottomSheetActions() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
                    setPanelPhase(4)
                    animateDrawerIconToBackIcon(true)
                }
                else -> {
                    // L'adresse de départ n'est pas renseignée
                    if (mSearchbar == null || mSearchbar!!.isDepartEmpty) return@setOnClickListener
                    // Le "EventBoundle"
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Main")
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Commande pour tout de suite")
                    mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
                    // Afficher les bouton pour commander ou programmer
                    setPanelPhase(PANEL_PHASE_ORDER_NOW)
                    animateDrawerIconToBackIcon(true)
                    mToolbar?.title = getString(AppR.string.toolbar_action1)
                    // ---
                    mToolbar?.setBackOnClickListener { view1: View? ->
                        val panel = requireView().findViewById<SlidingUpPanelLayout?>(R.id.sliding_layout)
                        panel!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    }
                }
            }
        }
        // The drawer icon changes before the departure check, so it animates even when the click
        // returns early.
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
            mToolbar?.title = getString(AppR.string.toolbar_action2)
            // ---
            mToolbar?.setBackOnClickListener { v1: View? ->
                val panel = requireView().findViewById<SlidingUpPanelLayout?>(R.id.sliding_layout)
                panel!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    companion object {
        const val PANEL_PHASE_ORDER_NOW = 1
        private const val PANEL_PHASE_ORDER_LATER = 2
        /**
         * Companion fields are shared by every instance of this fragment, and they outlive any
         * single instance within the process.
         */
        private var PANEL_CURRENT_PHASE = 0
        private var mDate: TextView? = null
        private var mDateTime = 0L
    }
}
