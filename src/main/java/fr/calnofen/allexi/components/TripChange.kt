/*
 * Reconciles the bookings returned by the server with the locally stored current trip, and drives
 * both the booking screen and the status alerts from them. processTrips and processTrip parse JSON
 * into TripList.Booking objects and match them against the "current_trip" preference. They then
 * either refresh that trip through updateCurrentTripView or promote a new one through
 * addNewCurrentTrip. Every booking also passes through showTripNotif, which compares its status
 * with the one remembered from the previous pass in companion-level maps and raises an alert only
 * on a change. State is shared through default SharedPreferences keys ("current_trip",
 * "man_term_trip", "app_state", "last_trip"), and most UI work is posted through
 * CommandFragment.runOnUI only while Variables.IS_APP_RUNNING is set.
 */
package fr.calnofen.allexi.components

import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.preference.PreferenceManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.model.CurrentTripModel
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.TaxiModel
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONObject
import java.util.Collections

/**
 * Keeps only the preferences handle per instance; the status history lives in the companion
 * object, so it survives across instances and calls.
 */
class TripChange {
    /**
     * Resolved at construction, so MainApplication.instance must already be set, or the !! throws
     * when get() first creates the instance.
     */
    private val mPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance!!)

    /**
     * Handles a full booking list. Every booking is passed to showTripNotif, then at most one trip
     * is acted on: the one whose id equals "current_trip", or else the first eligible candidate. A
     * null response, a missing bookings list or any exception (parse errors included) ends the
     * call with at most a log line.
     */
    fun processTrips(response: JSONObject?) {
        if(response == null) return
        val potentialBookings: MutableList<TripList.Booking> = ArrayList()
        try {
            val bookings = Gson().fromJson(response.toString(), TripList::class.java).bookings
                ?: return
            // Sorts in place in the reverse of Booking's natural ordering; this decides which
            // candidate comes first and is therefore promoted at the end.
            Collections.sort(bookings, Collections.reverseOrder())

            //Vérification existance d'une course en cours
            val currentTrip = mPreferences.getString("current_trip", "")
            // While no current trip is stored, a booking whose id equals this value is never added
            // as a candidate.
            val manualTrackedTrip = mPreferences.getString("man_term_trip", "")
            var hasCurrentBooking = false
            var currentBooking: TripList.Booking? = null
            for (booking in bookings) {
                // Ids are compared as text because the preference stores the id as a string; if
                // several bookings carry the stored id, the last one in sorted order becomes
                // currentBooking.
                if (currentTrip != null && currentTrip != "" && currentTrip == "" + booking.id) {
                    hasCurrentBooking = true
                    currentBooking = booking
                    showTripNotif(booking, true)
                } else {
                    // Because && binds tighter than ||, this reads as: no stored trip at all, or
                    // an empty stored trip and a booking that is not the man_term_trip one. A
                    // non-empty current_trip therefore never adds candidates.
                    if (currentTrip == null || currentTrip == "" && manualTrackedTrip != "" + booking.id) {
                        val bookingStatus = booking.bookingStatus
                        // Only statuses 6 through 9 qualify, so a booking at 5 or below, or at 10
                        // or 11, is never promoted here.
                        if (bookingStatus != null && bookingStatus >= 6 && bookingStatus < 10) {
                            potentialBookings.add(booking)
                            Utils.loge("CheckCommingTripsStateThread", "ADD potentialBooking = $booking")
                        }
                    }
                    showTripNotif(booking, false)
                }
            }
            // A stored trip that is missing from the list leaves potentialBookings empty, so
            // addNewCurrentTrip receives null and nothing changes.
            if (hasCurrentBooking) {
                updateCurrentTripView(currentBooking)
            } else {
                addNewCurrentTrip(potentialBookings.firstOrNull())
            }
        } catch (e: Exception) {
            Utils.loge("CheckCommingTripsStateThread", "Erreur : " +  e.message)
        }
    }


    /**
     * Makes the same decision as processTrips, but for one booking pushed as a JSON object. The
     * booking variable doubles as the flag: it keeps its value only when it is the stored current
     * trip. It is nulled otherwise, so the final branch goes to addNewCurrentTrip with zero or one
     * candidate.
     */
    fun processTrip(data: JSONObject?) {
        if(data == null) return
        val potentialBookings: MutableList<TripList.Booking> = ArrayList()
        try {
            var booking: TripList.Booking? = Gson().fromJson(data.toString(), TripList.Booking::class.java)

            //Vérification existance d'une course en cours
            val currentTrip = mPreferences.getString("current_trip", "")
            val manualTrackedTrip = mPreferences.getString("man_term_trip", "")
            if (currentTrip != null && currentTrip != "" && currentTrip == "" + booking!!.id) {
                showTripNotif(booking, true)
            } else {
                if (currentTrip == null || currentTrip == "" && manualTrackedTrip != "" + booking!!.id) {
                    val bookingStatus = booking!!.bookingStatus
                    if (bookingStatus != null && bookingStatus >= 6 && bookingStatus < 10) {
                        potentialBookings.add(booking)
                        Utils.loge("CheckCommingTripsStateThread", "ADD potentialBooking = $booking")
                    }
                }
                showTripNotif(booking!!, false)
                booking = null
            }
            if (booking != null) {
                updateCurrentTripView(booking)
            } else {
                addNewCurrentTrip(potentialBookings.firstOrNull())
            }
        } catch (e: Exception) {
            Utils.loge("CheckCommingTripsStateThread", "Erreur : " +  e.message)
        }
    }

    /**
     * Reflects a booking's status in preferences and on screen. Status 1 sets app_state 3,
     * statuses 5–9 go to updateCurrentTaxiState with the matching label, and 10 and 11 close the
     * trip. Any other value, including 0 and 2–4, does nothing.
     */
    private fun updateCurrentTripView(booking: TripList.Booking?) {
        if(booking == null) return;
        if(booking.bookingStatus == null) return;
        when (booking.bookingStatus) {
            1 -> {
                mPreferences.edit().putInt("app_state", 3).apply()
                if (Variables.IS_APP_RUNNING) {
                    CommandFragment.runOnUI {
                        CommandFragment.instance.preSearchUi()
                        val mTextOrderButton = CommandFragment.instance.mTextOrderButton
                        if(mTextOrderButton != null) mTextOrderButton.setText(R.string.show_order)
                        val mTextOrderButtonDesc = CommandFragment.instance.mTextOrderButtonDesc
                        if(mTextOrderButtonDesc != null) mTextOrderButtonDesc.visibility = View.GONE
                    }
                }
            }
            5 -> updateCurrentTaxiState(booking, 5, MainApplication.instance!!.applicationContext.getString(R.string.state_5_str))
            6 -> updateCurrentTaxiState(booking, 6, MainApplication.instance!!.applicationContext.getString(R.string.state_6_str))
            7 -> updateCurrentTaxiState(booking, 7, MainApplication.instance!!.applicationContext.getString(R.string.state_7_str))
            8 -> updateCurrentTaxiState(booking, 8, MainApplication.instance!!.applicationContext.getString(R.string.state_8_str))
            9 -> updateCurrentTaxiState(booking, 9, MainApplication.instance!!.applicationContext.getString(R.string.state_9_str))
            // Completion is handled only while the app is running; otherwise nothing happens here
            // and current_trip stays set.
            10 -> if (Variables.IS_APP_RUNNING) {
                CommandFragment.runOnUI {
                    val tripId = mPreferences.getString("current_trip", "")
                    Utils.loge("CheckCommingTripsStateThread", "COURSE $tripId TERMINEE")
                    Variables.BASE_ACTIVITY.commandSwitch()
                    // The finished id is copied to last_trip before cncl clears current_trip; in
                    // the reverse order only an empty string would be left to copy.
                    mPreferences.edit().putString("last_trip", mPreferences.getString("current_trip", "")).apply()
                    Variables.BASE_ACTIVITY.showEndTripDialog()
                    CommandFragment.instance.reinitUi()
                    // tripId came from the same preference, so cncl's equality check matches
                    // unless the value changed in between; current_trip then becomes empty and
                    // app_state 0.
                    cncl(tripId!!, mPreferences)
                }
            }
            // Cancellation mirrors completion but records no last_trip, and it shows the
            // cancellation dialog after current_trip has been cleared.
            11 -> if (Variables.IS_APP_RUNNING) {
                CommandFragment.runOnUI {
                    val tripId = mPreferences.getString("current_trip", "")
                    Utils.loge("CheckCommingTripsStateThread", "COURSE $tripId ANNULEE")
                    Variables.BASE_ACTIVITY.commandSwitch()
                    cncl(tripId!!, mPreferences)
                    cnclDialog()
                    CommandFragment.instance.reinitUi()
                }
            }
        }
    }

    /**
     * Promotes a booking to current trip. It stores the id in current_trip first, persists a
     * CurrentTripModel, then refreshes the view and loads the booking into CommandFragment. Null
     * input is a no-op.
     */
    private fun addNewCurrentTrip(booking: TripList.Booking?) {
        if(booking == null) return

        mPreferences.edit().putString("current_trip", "" + booking.id).apply()
        // Zipcode and city are appended only when not already in the text. Example: number 12,
        // street "Rue Haute", zipcode "49000", city "Town" give "12 Rue Haute, 49000 Town". A null
        // number leaves a leading space before the street.
        var addr = ""
        if (booking.number != null) addr += "" + booking.number
        if (booking.street != null) addr += " " + booking.street
        if (booking.zipcode != null) {
            if (!addr.contains(booking.zipcode)) addr += ", " + booking.zipcode
        }
        if (booking.city != null) {
            if (!addr.contains(booking.city)) addr += " " + booking.city
        }
        val currentTripModel = CurrentTripModel()
        currentTripModel.setId(0)
        // Each non-empty entry is parsed as an int id. A non-numeric entry throws, is logged and
        // is skipped without stopping the loop; each entry matching a passenger id calls
        // setPassengers in list order.
        for (str in booking.arraySpecificIds) {
            if (str != "") {
                try {
                    val spe: Spe.Value? = Utils.getPassengerSpeFromId(str.toInt())
                    if (spe != null) currentTripModel.setPassengers(spe.label)
                    val autSpe: Spe.Value? = Utils.getAutreSpeFromId(str.toInt())
                    if (autSpe != null) "" + autSpe.label + ", "
                } catch (e: Exception) {
                    Utils.loge("CheckCommingTripsStateThread", "Impossible de caster l'id de la spécificité en int")
                }
            }
        }
        currentTripModel.setFromStr(addr)
        // Missing coordinates are stored as 0.0 rather than left null.
        currentTripModel.setFromPos_lat(booking.departureLatitude ?: 0.0)
        currentTripModel.setFromPos_lng(booking.departureLongitude ?: 0.0)
        currentTripModel.setToStr(if (booking.destination != null) booking.destination else Variables.BASE_ACTIVITY.getString(R.string.no_destination))
        currentTripModel.setToPos_lat(booking.destinationLatitude ?: 0.0)
        currentTripModel.setToPos_lng(booking.destinationLongitude ?: 0.0)
        // Variables.BASE_ACTIVITY serves as the database context here and for the no_destination
        // label above, so it must be initialised before a trip is promoted.
        SqlDatabase.getInstance(Variables.BASE_ACTIVITY).addCurrentTrip(currentTripModel)
        // Called with the new booking, whose status is 6–9 when it comes from either process
        // method, so this goes through updateCurrentTaxiState.
        updateCurrentTripView(booking)
        CommandFragment.instance.setPendingTripUI()
        CommandFragment.instance.loadInfosFromBooking(booking)
    }

    /**
     * Raises an alert when a booking's status differs from the one recorded on an earlier pass.
     * The first time an id is seen, its status is only recorded. Example for id 42: a first pass
     * at 5 records 5 silently, a next pass at 6 posts state_6_notif and records 6, and a further
     * pass at 6 returns early. A null status skips everything, bookkeeping included.
     */
    private fun showTripNotif(booking: TripList.Booking, currentBooking: Boolean) {
        // Inside apply, this is the status Int; the return below leaves showTripNotif itself,
        // because apply is inline.
        booking.bookingStatus?.apply {
            currentStates[""+booking.id] = this

            if(lastStates.containsKey(""+booking.id)) {
                if(currentStates[""+booking.id] == lastStates[""+booking.id]) {
                    //Pas de différence -> donc pas d'updates
                    return
                } else {
                    when(this) {
                        0 -> lastStates[""+booking.id] = 0
                        // Status 1 alerts only for the current trip; other bookings just have the
                        // new status recorded below.
                        1 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification En attente de confirmation !")
                            if(currentBooking) AlertHelper.init(AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE).start(MainApplication.instance!!.applicationContext, booking, MainApplication.instance!!.applicationContext.getString(R.string.getting_a_taxi))
                        }
                        // Statuses 2 to 4 post nothing but still reach the lastStates update at
                        // the end.
                        2 -> {
                        }
                        3 -> {}
                        4 -> {}
                        5 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification Course attribuée !")
                            // currentBooking picks the alert type, TYPE_CURRENT_TRIP_STATE_CHANGE
                            // for the tracked trip and TYPE_OTHER_TRIP_STATE_CHANGE for the
                            // others; the same choice repeats for statuses 6–8, 10 and 11.
                            var overrideId : Int? = null
                            if(currentBooking) overrideId = AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE
                            else overrideId = AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
                            AlertHelper.init(overrideId).start(MainApplication.instance!!.applicationContext, booking, MainApplication.instance!!.applicationContext.getString(R.string.state_5_notif))
                        }
                        6 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification Taxi en approche !")
                            var overrideId : Int? = null
                            if(currentBooking) overrideId = AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE
                            else overrideId = AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
                            AlertHelper.init(overrideId).start(MainApplication.instance!!.applicationContext, booking, MainApplication.instance!!.applicationContext.getString(R.string.state_6_notif))
                        }
                        7 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification Taxi à proximité !")
                            var overrideId : Int? = null
                            if(currentBooking) overrideId = AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE
                            else overrideId = AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
                            AlertHelper.init(overrideId).start(MainApplication.instance!!.applicationContext, booking, MainApplication.instance!!.applicationContext.getString(R.string.state_7_notif))
                        }
                        8 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification Taxi présent sur le lieu de prise en charge !")
                            var overrideId : Int? = null
                            if(currentBooking) overrideId = AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE
                            else overrideId = AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
                            AlertHelper.init(overrideId).start(MainApplication.instance!!.applicationContext, booking, MainApplication.instance!!.applicationContext.getString(R.string.state_8_notif))
                        }
                        // Status 9 cancels every alert instead of posting a new one.
                        9 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Fin des notifications : Client à bord !")
                            AlertHelper.get().cancelAll()
                        }
                        10 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification Course terminée !")
                            var overrideId : Int? = null
                            if(currentBooking) overrideId = AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE
                            else overrideId = AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
                            AlertHelper.init(overrideId).start(MainApplication.instance!!.applicationContext, booking, "Course terminée")
                        }
                        11 -> {
                            Utils.logw("CheckCommingTripsStateThread", "showTripNotif - Création notification Course annulée !")
                            var overrideId : Int? = null
                            if(currentBooking) overrideId = AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE
                            else overrideId = AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
                            AlertHelper.init(overrideId).start(MainApplication.instance!!.applicationContext, booking, "Votre course a été annulée")
                        }
                    }
                }
            } else {
                Utils.logw("CheckCommingTripsStateThread", "showTripNotif : Aucune action : aucune donnée existante pour cette course")
            }
            // Runs for first sightings and for changes, so afterwards lastStates equals
            // currentStates for this id on every path.
            lastStates[""+booking.id] = this
        }


    }

    /**
     * Writes app_state 4 and pushes the car and driver details for statuses 5–9 to the command
     * screen; desc is the label chosen by updateCurrentTripView.
     */
    private fun updateCurrentTaxiState(booking: TripList.Booking, state: Int, desc: String) {
        mPreferences.edit().putInt("app_state", 4).apply()
        val taxiModel = TaxiModel()
        taxiModel.setBrand(booking.brandCar)
        taxiModel.setColor(booking.colorCar)
        taxiModel.setModel(booking.modelCar)
        taxiModel.setTaxi(booking.driverCode)
        taxiModel.setEta("" + booking.driverWaiting)
        // A 0.0 coordinate counts as no position: the driver marker moves only when both are
        // non-zero, while the rest of the update still runs.
        if (booking.driverLatitude != 0.0 && booking.driverLongitude != 0.0) {
            taxiModel.setDriverLatitude(booking.driverLatitude)
            taxiModel.setDriverLongitude(booking.driverLongitude)
            if (Variables.IS_APP_RUNNING) CommandFragment.runOnUI { CommandFragment.instance.updateTaxiPos(taxiModel) }
        }
        taxiModel.setState(state)
        taxiModel.setDescription(desc)
        // The UI part is skipped when the app isn't running, but app_state 4 has already been
        // written above.
        if (Variables.IS_APP_RUNNING) CommandFragment.runOnUI {

            CommandFragment.instance.taxiFound(taxiModel)
            val mTextOrderButton = CommandFragment.instance.mTextOrderButton
            if(mTextOrderButton != null) mTextOrderButton.setText(R.string.show_order)
            val mTextOrderButtonDesc = CommandFragment.instance.mTextOrderButtonDesc
            if(mTextOrderButtonDesc != null) mTextOrderButtonDesc.visibility = View.GONE

            CommandFragment.instance.loadInfosFromBooking(booking)
        }
    }

    /**
     * Clears the trip only if the stored id still equals idReservation, so a stale id leaves a
     * newer trip untouched. The fragment returns to its default phase only when it is the drawer's
     * selected fragment, compared by identity.
     */
    private fun cncl(idReservation: String, mPreferences: SharedPreferences) {
        if (mPreferences.getString("current_trip", "") == idReservation) {
            mPreferences.edit()
                .putString("current_trip", "")
                .putInt("app_state", 0)
                .apply()
            if (Variables.IS_APP_RUNNING) {
                Variables.BASE_ACTIVITY.mCommandFragment.mOrderingState = 0
                if (Variables.BASE_ACTIVITY.mCurrentDrawerItem.fragment === Variables.BASE_ACTIVITY.mCommandFragment) CommandFragment.instance.removeTaxiAndBackToDefaultPhase()
            }
        }
    }

    /**
     * The dialog can't be dismissed by back or outside taps; OK has no action of its own and only
     * closes it.
     */
    private fun cnclDialog() {
        if (!Variables.IS_APP_RUNNING) return
        CommandFragment.runOnUI {
            MaterialAlertDialogBuilder(ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme))
                .setTitle("Course annulée")
                .setMessage("Oh.. votre course semble avoir été annulée.")
                .setCancelable(false)
                .setPositiveButton("OK") { dlg, i -> }
                .create()
                .show()
        }
    }

    companion object {
        const val TAG = "TripChange"
        /**
         * Created by the first get() call and returned on every later call.
         */
        private var INSTANCE : TripChange? = null

        /**
         * Status last recorded per booking id, keyed as text. Nothing here removes entries, so
         * they persist for the life of the class across instances.
         */
        private val lastStates = mutableMapOf<String, Int>()
        /**
         * Status seen on the current pass per id; showTripNotif compares it with lastStates to
         * detect a change.
         */
        private val currentStates = mutableMapOf<String, Int>()


        fun get() : TripChange {
            if(INSTANCE == null) INSTANCE =
                TripChange()

            return INSTANCE!!;
        }
    }
}
