package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.TripPreCheck
import fr.calnofen.allexi.main.dialog.DuplicateTripDialog
import fr.calnofen.allexi.main.dialog.ToastErrorDialog
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.TimeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private var mSearchbar: Searchbar? = null
    private var mIsAnUpdate = false
    private var mLibelle: TextView? = null

    private var mOrderingState = 0

    @JvmField
    var selectedPaymentMethod: Int? = null

    /**
     * Changer la mise en page et faire patienter
     */
    private fun checkUi() {
        mOrderingState = 6
        // State 6 is saved as soon as it is set, before any request is made.
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_head_green) as LinearLayout?)?.visibility = View.INVISIBLE
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_progress) as RelativeLayout?)?.visibility = View.VISIBLE
        mLibelle?.text = getString(fr.alloangerstaxi.android.R.string.trip_pre_check)
        mLibelle?.visibility = View.VISIBLE
        hideOrderLayout(false)
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_cancel) as LinearLayout?)?.visibility = View.GONE
        (requireView().findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout?)?.setPanelHeight(dp2px(98.0))
        (requireView().findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout).isTouchEnabled = false
    }

    fun reinitUi() {
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_head_green) as LinearLayout?)?.visibility = View.INVISIBLE
        (requireView().findViewById<View>(R.id.bottomsheet_taxi_progress) as RelativeLayout?)?.visibility = View.VISIBLE
    }

    /**
     * Charger les infos de la booking
     */
    fun loadInfosFromBooking(booking: TripList.Booking) {
        (requireView().findViewById<View>(R.id.payment_recap) as LinearLayout?)?.visibility = View.GONE
        (requireView().findViewById<View>(R.id.layout_passengers_recap) as LinearLayout?)?.visibility = View.GONE
        // Empty ids are skipped and non-numeric ids are logged and ignored. Each valid id
        // overwrites the label, so the last one shown wins.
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
        // Example: 12, "rue X", 75001, Paris gives "12 rue X, 75001 Paris". The zipcode and city
        // are added only if the text does not already contain them. A null number leaves a leading
        // space.
        var departADDress = ""
        if (booking.number != null) {
            departADDress = booking.number.toString() + ""
        }
        if (booking.street != null) {
            departADDress += " " + booking.street
        }
        if (booking.zipcode != null && !departADDress.contains(booking.zipcode)) {
            departADDress += ", " + booking.zipcode
        }
        if (booking.city != null && !departADDress.contains(booking.city)) {
            departADDress += " " + booking.city
        }
        (requireView().findViewById<View>(R.id.depart_text) as TextView?)?.text = departADDress
        // Markers are placed only in panel phase 4. In any other phase only the text fields
        // change.
        if (booking.departureLatitude != null && booking.departureLongitude != null && PANEL_CURRENT_PHASE == 4) {
            val startPlaceModel = PlaceModel()
            startPlaceModel.latitude = booking.departureLatitude
            startPlaceModel.longitude = booking.departureLongitude
            startPlaceModel.placeId = booking.departurePlaceId
            setStartMarker(startPlaceModel)
        }
        if (booking.destination != null) {
            (requireView().findViewById<View>(R.id.arrivee_text) as TextView?)?.text = booking.destination
            (requireView().findViewById<View>(R.id.arrivee_text) as TextView?)?.visibility = View.VISIBLE
            if (booking.destinationLatitude != null && booking.destinationLongitude != null && PANEL_CURRENT_PHASE == 4) {
                val endPlaceModel = PlaceModel()
                endPlaceModel.latitude = booking.destinationLatitude
                endPlaceModel.longitude = booking.destinationLongitude
                endPlaceModel.placeId = booking.destinationPlaceId
                setEndMarker(endPlaceModel, false)
            }
        } else {
            (requireView().findViewById<View>(R.id.arrivee_text) as TextView?)?.setText(fr.alloangerstaxi.android.R.string.no_destination)
        }
        // The camera is recentred even when no marker was set.
        newCameraCenter()
    }

    fun changeResaDate(time: Long) {
        try {
            // If formatting throws, mDateTime and the price stay as they were, because the text is
            // set first.
            mDate?.text = Utils.timeToStrDate(time)
            mDateTime = time
            updatePaiementEnCompte(time)
            // The price is recomputed only once a destination marker exists.
            if (mEndMarker != null) {
                showPrice(updateDirection = false, updateTime = true)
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
                    // The sort order decides which booking is reported, because tripMatching keeps
                    // the last match it meets in list order.
                    Collections.sort(bookings, Collections.reverseOrder())
                    when (val booking = tripMatching(bookings)) {
                        null -> checkTripAddress()
                        else -> {
                            val duplicateTripJson = Gson().toJson(booking)
                            val model = Intent(context, DuplicateTripDialog::class.java)
                            model.putExtra("duplicateTrip", duplicateTripJson)
                            duplicateResultLauncher.launch(model)
                        }
                    }
                } else {
                    checkTripAddress()
                }
            }

            // A failed duplicate check never blocks the order; it falls through to the address
            // check as if no duplicate were found.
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
        // A zero mDateTime means no date was chosen, so the window is centred on now. With a 14:00
        // booking, trips from 13:30 to 14:30 count as duplicates.
        val bookingDateTimestamp = if (mDateTime != 0L) mDateTime else Utils.getCurrentTimestamp()
        Utils.logw("CommandFragment", "minuteRange = $MINUTE_RANGE_DUPLICATE")
        val beforeDateToCheck = bookingDateTimestamp - TimeUnit.MINUTES.toMillis(MINUTE_RANGE_DUPLICATE.toLong())
        val afterDateToCheck = bookingDateTimestamp + TimeUnit.MINUTES.toMillis(MINUTE_RANGE_DUPLICATE.toLong())
        var result: TripList.Booking? = null
        for (list in trips) {
            list.timestamp?.let { tripDate ->
                val date = Utils.getFormattedDate(tripDate)
                if (Utils.isTimestampBetweenTwoTimestamp(beforeDateToCheck, afterDateToCheck, tripDate)) {
                    Utils.logw("CommandFragment", "Une course à été trouvée le $date !!")
                    // No early exit: a later match overwrites an earlier one, so only one booking
                    // is returned even when several fall inside the window.
                    result = list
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
        // Only the first failing check raises an error, so the user sees a single toast.
        when {
            Variables.SPE.settings.destinationRequired && mSearchbar != null && mSearchbar!!.isArriveeEmpty -> {
                val desc = getString(fr.alloangerstaxi.android.R.string.dest_empty_error)
                showErrorToast(desc)
                errorHappend()
                return
            }
            // -1 is treated the same as no payment method chosen.
            selectedPaymentMethod == null || selectedPaymentMethod == -1 -> {
                val desc = getString(fr.alloangerstaxi.android.R.string.payment_method_error)
                showErrorToast(desc)
                errorHappend()
                return
            }
        }
        val sdf: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)
        sdf.timeZone = Utils.getParisTimeZone()
        val heureservicefin = Variables.SPE.settings.heureservicefin
        val heureservicedebut = Variables.SPE.settings.heureservicedebut
        // If either bound is null or "00:00", the whole service-hours check is skipped and any
        // time is allowed.
        if ("00:00" == heureservicedebut || "00:00" == heureservicefin || heureservicedebut == null || heureservicefin == null) {
            Utils.loge("CommandFragment", "Toutes les dates sont autorisées")
        } else {
            val rightNow: Calendar = Calendar.getInstance(Utils.getParisTimeZone())
            // The booking time is checked when one is set, otherwise the current time in Paris.
            if (mDateTime != 0L) rightNow.timeInMillis = mDateTime
            val currentHour = rightNow[Calendar.HOUR_OF_DAY]
            val currentMinutes = rightNow[Calendar.MINUTE]
            var startTime: Date? = null
            var endTime: Date? = null
            var currentTime: Date? = null
            try {
                startTime = sdf.parse(heureservicedebut)
                endTime = sdf.parse(heureservicefin)
                // All three values use the same pattern and time zone, so they compare as times of
                // day only.
                currentTime = sdf.parse("$currentHour:$currentMinutes")
            } catch (e: ParseException) {
                Utils.loge("CommandFragment", "Erreur lors de la conversion des dates de réservation autorisées")
            }
            // A parse failure only logs and lets the order go on.
            if (currentTime == null || endTime == null || startTime == null) {
                Utils.loge("CommandFragment", "Erreur de conversion, les date sont null")
            } else startTime.let {
                // Normal window, e.g. 06:00–22:00: 23:00 is refused. before/after are strict, so
                // the bounds themselves are accepted.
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
        if (mStartMarker == null) {
            errorHappend()
            val desc = getString(fr.alloangerstaxi.android.R.string.error_try_later)
            showErrorToast(desc)
            return
        }
        if (mIsAnUpdate) {
            // Payment method 94 is refused on an update, but is allowed for a new booking.
            if (selectedPaymentMethod == 94) {
                errorHappend()
                val desc = getString(fr.alloangerstaxi.android.R.string.error_update_cb_booking)
                showErrorToast(desc)
                return
            }
        }
        tripCheck()
    }

    private fun tripCheck() {
        setCheckingUi()
        // Updates skip the duplicate check and go straight to the address check.
        when (mIsAnUpdate) {
            true -> checkTripAddress()
            false -> requestDuplicateTripsCheck()
        }
    }

    fun checkTripAddress() {
        TripPreCheck(this@CommandFragment, mSearchbar?.startPlace, mSearchbar?.endPlace)
    }

    internal fun showErrorToast(desc: String) {
        // Does nothing when the fragment is detached, since the dialog needs an activity.
        val activity = activity ?: return
        ToastErrorDialog(desc, activity).show()
    }

    /**
     * Remettre l'UI dans son état d'origine en cas d'erreur
     */
    fun errorHappend() {
        goneProgressBar()
        showOrderLayout(null)
        (requireView().findViewById<View>(R.id.sliding_layout) as SlidingUpPanelLayout?)?.isTouchEnabled = true
        // The stored state is reset along with the UI, so app_state and current_trip match
        // mOrderingState 0 and phase 1.
        BaseActivity.mPreferences.edit().putString("current_trip", "").apply() // On supprime la course en cours
        mOrderingState = 0
        BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply()
        PANEL_CURRENT_PHASE = 1
    }

    companion object {
        private const val MINUTE_RANGE_DUPLICATE = 30

        /**
         * The companion fields are shared by every instance of the fragment and outlive any one
         * view.
         */
        var mDateTime: Long = 0 //Timestamp UNIX UTC

        @JvmField
        internal var mStartMarker: Marker? = null

        @JvmField
        internal var mEndMarker: Marker? = null

        var mDate: TextView? = null

        var PANEL_CURRENT_PHASE = 0
    }
}
