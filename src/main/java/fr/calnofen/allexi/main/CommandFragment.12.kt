package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.command.ValidCbMessage
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.model.Booking
import fr.calnofen.allexi.model.BookingCB
import fr.calnofen.allexi.model.BookingRequest
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.model.CurrentTripModel
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.CalendarModel
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONException
import org.json.JSONObject

/**
 * Booking screen that builds a trip from the chosen places, payment and options, stores it locally
 * and sends it as a new booking or as an update to an existing one.
 */
class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {
    private var mIsAnUpdate: Boolean = false
    private var mUpdateId: String? = null

    private var specifVehicle: Spe.Value? = null
    private var specifPassengers: Spe.Value? = null
    internal var selectedPaymentMethod: Int? = null

    internal var priceId: String? = null
    internal var mDatabase: SqlDatabase? = null
    private lateinit var preAuthResultLauncher: ActivityResultLauncher<Intent>

    /**
     * These live in the companion object, so every instance of this fragment shares them and they
     * keep their values after the fragment is recreated.
     */
    companion object {
        private var mCCSelected: Card? = null
        private var mDateTime: Long = 0
        private var mCalendarModel: CalendarModel? = null
        internal var mStartMarker: Marker? = null
        internal var mEndMarker: Marker? = null
    }

    /**
     * Requires a start marker, and an update may not switch to card payment. The order is: save
     * the trip locally, fill the recap, then send the request.
     */
    fun resquestTrip(pickup: PlaceModel, destination: PlaceModel?) {

        if (mStartMarker == null) {
            errorHappend()
            showErrorToast(getString(R.string.error_departure_address))
            return
        }

        // Payment method 94 is the credit card, 1 is the on-account payment
        if (mIsAnUpdate && selectedPaymentMethod != null && selectedPaymentMethod == 94) {
            errorHappend()
            showErrorToast(getString(R.string.error_update_cb_booking))
            return
        }

        val currentTrip = CurrentTripModel()
        // A nonzero mDateTime means a scheduled trip, stored with id -1. Zero means an immediate
        // trip, stored with id 0 and sent with a null date.
        if (mDateTime != 0L)
            currentTrip.setId(-1)
        else
            currentTrip.setId(0)
        currentTrip.setPayment(when (selectedPaymentMethod) {
            94 -> getString(R.string.credit_card)
            1 -> getString(R.string.payment_on_account)
            else -> getString(R.string.payment_onboard)
        })
        // If the view is absent, the nullable text turns into the string "null" rather than an
        // empty value.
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
        mDatabase?.addCurrentTrip(currentTrip)

        var dateStr: String? = null
        if (mDateTime != 0L) {
            dateStr = Utils.timeMillisToStrDate(mDateTime)
            mCalendarModel = CalendarModel(mDateTime, PlaceUtils.getFormatedAddress(pickup), PlaceUtils.getFormatedAddress(destination))
        } else {
            requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.text_payment_recap)?.text = when (selectedPaymentMethod) {
                94 -> getString(R.string.credit_card)
                1 -> getString(R.string.payment_on_account)
                else -> getString(R.string.payment_onboard)
            }

            // The passenger recap row is shown only when a passenger count was entered.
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
                94 -> requireView().findViewById<AppCompatImageView>(com.welremex.tessa.demo.R.id.img_payment_recap)?.setImageResource(R.drawable.ic_credit_card_24dp)
                1 -> requireView().findViewById<AppCompatImageView>(com.welremex.tessa.demo.R.id.img_payment_recap)?.setImageResource(R.drawable.ic_en_compte)
                else -> requireView().findViewById<AppCompatImageView>(com.welremex.tessa.demo.R.id.img_payment_recap)?.setImageResource(R.drawable.ic_local_atm_black_24px)
            }
        }

        val address = BookingRequest.Address(pickup.getCity(), pickup.getFormatedStreet(), pickup.getFormatedNumber(), pickup.getZipCode(), pickup.getLatitude(), pickup.getLongitude(), true, "", pickup.getPlaceId())
        val bookingRequest = BookingRequest(BaseActivity.mPreferences.getString("firstname", ""),
                BaseActivity.mPreferences.getString("lastname", ""), BaseActivity.mPreferences.getString("country", ""),
                BaseActivity.mPreferences.getString("mobile", ""), BaseActivity.mPreferences.getString("email", ""), address, dateStr)
        specifVehicle?.let { bookingRequest.addSpecif(it.getId()) }
        specifPassengers?.let { bookingRequest.addSpecif(it.getId()) }
        for (valSpe in Variables.SPE.CONTRAINT_MAP) {
            if (valSpe.isChecked)
                bookingRequest.addSpecif(valSpe.getId())
        }
        bookingRequest.setBooking_source("android")

        if (destination != null) {
            bookingRequest.setDestination(PlaceUtils.getFormatedAddress(destination))
            // The destination coordinates come from the end marker, not from the destination
            // place. The marker's tag is sent as the place id, and a missing marker is sent as
            // "null".
            bookingRequest.setDestinationLatitude(mEndMarker?.position?.latitude.toString())
            bookingRequest.setDestinationLongitude(mEndMarker?.position?.longitude.toString())
            bookingRequest.setDestinationPlaceId(mEndMarker?.tag.toString())
        }
        if (selectedPaymentMethod != null && selectedPaymentMethod == 94)
            bookingRequest.setCard(mCCSelected?.getId())
        // Copied into a local so the response callback uses the payment chosen when the request
        // was sent, even if selectedPaymentMethod changes before the reply arrives.
        val payment = selectedPaymentMethod
        // The payment method id is added to the same list as the option ids, after the vehicle,
        // passenger and constraint options.
        payment?.let { bookingRequest.addSpecif(it) }

        priceId?.let { bookingRequest.setPriceId(it) }

        bookingRequest.setMessage(requireView().findViewById<AppCompatEditText>(com.welremex.tessa.demo.R.id.comment)?.text.toString())
        if (mIsAnUpdate)
            // A non-numeric update id becomes a null id in the body, while the URL still uses the
            // raw string.
            bookingRequest.setId(mUpdateId?.toIntOrNull())

        try {
            // The update branch is checked first, so an update always goes out as a PUT. It can
            // never be a card booking, because those were rejected above.
            val request = when {
                mIsAnUpdate ->
                    Network.Builder.put(URL.BOOKING.getEndpoint() + "/" + mUpdateId)
                            .setTag(UrlTag.BOOKING)
                            .setContentType("application/json")
                            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                            .addJSONObjectBody(bookingRequest.toJsonRequest())
                payment == 94 ->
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
                    if (tripSuccess(response["statusCode"], response.optString("statusMessage"))) {
                        // Only bookings not paid by card are processed here. A card booking waits
                        // for pre-authorisation or validation first.
                        if (payment == null || payment != 94) {
                            val resBooking = Gson().fromJson(response.getJSONObject("booking").toString(), Booking::class.java)
                            Utils.loge("CommandFragment", "Course reçue : $resBooking")
                            processTrip(resBooking)
                        } else {
                            val resBookingCB = Gson().fromJson(response.getJSONObject("booking").toString(), BookingCB::class.java)
                            Utils.loge("CommandFragment", "Course CB reçue : $resBookingCB")

                            // A null flag counts as false. The secure mode hands the hub id,
                            // amount and redirect URL to PreAuthActivity, and its result comes
                            // back through preAuthResultLauncher. Otherwise a card validation
                            // command for the hub id is queued for the base activity's manager.
                            if (resBookingCB.getPreauthSecureMode() == true) {
                                val preAuthIntent = Intent(context, PreAuthActivity::class.java)
                                preAuthIntent.putExtra("preAuthHubId", resBookingCB.getHubId())
                                preAuthIntent.putExtra("preAuthAmount", resBookingCB.getPreauthAmount())
                                preAuthIntent.putExtra("preAuthUrl", resBookingCB.getPreauthRedirectUrl())
                                preAuthResultLauncher.launch(preAuthIntent)
                            } else {
                                val validCbMessage = ValidCbMessage()
                                validCbMessage.setHubId(resBookingCB.getHubId())
                                Variables.BASE_ACTIVITY.checkValidCbMgr.getFromThreadCommands().add(Command(CommandType.CtRequestValidCb, validCbMessage))
                            }
                        }
                    }
                    // Runs after both the success and the failure branch of a response.
                    goneProgressBar()
                }

                override fun onError(anError: ANError) {
                    bookingErrorHappend()
                    showErrorToast(getString(R.string.error_try_later))
                }
            })

        } catch (e: JSONException) {
            bookingErrorHappend()
            Utils.loge("LoginActivity", "Erreur inscription : " + e.message)
            showErrorToast(getString(R.string.error_connectivity))
        }
    }

}
