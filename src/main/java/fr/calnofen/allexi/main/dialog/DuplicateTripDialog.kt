/*
 * Shows one booking, received as JSON in the "duplicateTrip" extra, and lets the user confirm or
 * back out, returning RESULT_OK or RESULT_CANCELED to the caller. onCreate inflates the binding,
 * parses the extra with Gson and hands the booking to initLayout, or cancels at once when parsing
 * yields null. initLayout fills the address, date, state header, driver, specificity and comment
 * views, then wires the two buttons that set the result and finish. The binding must be assigned
 * before initLayout runs, since every view access goes through it.
 */
package fr.calnofen.allexi.main.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.welremex.tessa.demo.databinding.DialogDuplicateTripErrorBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.utils.Utils

class DuplicateTripDialog : AppCompatActivity() {

    private lateinit var binding: DialogDuplicateTripErrorBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        // Sets the fade animations for this activity's appearance before the superclass creates
        // it.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        super.onCreate(savedInstanceState)

        binding = DialogDuplicateTripErrorBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Gson returns null for a null or empty JSON string, so a missing extra takes the cancel
        // branch below instead of throwing.
        val duplicate = Gson().fromJson(intent.getStringExtra("duplicateTrip"), TripList.Booking::class.java)

        if (duplicate != null)
            initLayout(duplicate)
        else {
            // Cancels with an empty Intent, so the caller gets the same result as from the cancel
            // button.
            setResult(RESULT_CANCELED, Intent())
            finish()
        }
    }

    private fun initLayout(trip : TripList.Booking) {
        // Prefers bookingDatetime, falls back to callDatetime, and only then to a fixed French
        // text that is not a string resource.
        val date = if (trip.bookingDatetime != null) {
            Utils.strDateToRealStrDate(trip.bookingDatetime)
        } else if (trip.callDatetime != null) {
            Utils.strDateToRealStrDate(trip.callDatetime)
        } else {
            "Date indisponible"
        }

        // Builds "number street, zipcode city", e.g. "12", "Rue A", "49000", "City" gives "12 Rue
        // A, 49000 City". Zipcode and city are skipped when the text already contains them, so a
        // street of "Rue A 49000" gets no second zipcode.
        var from = ""
        if (trip.number != null) {
            from += trip.number + " "
        }
        if (trip.street != null) {
            from += trip.street
        }
        if (trip.zipcode != null && !from.contains(trip.zipcode)) {
            from += ", " + trip.zipcode
        }
        if (trip.city != null && !from.contains(trip.city)) {
            from += " " + trip.city
        }

        binding.detailFrom.text = from
        binding.detailReference.text = trip.axygestId
        binding.detailDate.text = date
        binding.detailTo.text = trip.destination ?: getString(R.string.no_destination)

        // Stays dark unless status 8 or 9 switches it to white; it is applied to the state and
        // reference views after the status branches.
        var textColor = ContextCompat.getColor(applicationContext, R.color.dark_text)
        // Statuses 0, 1 and 2 all use the state_1 colour with the trip_str template, 6 to 8 use
        // taxi_str_3 and 9 uses client_str. A status with no branch, such as 3, leaves the state
        // text and header colour as the layout defines them.
        if (trip.bookingStatus == null) {
            val color = ContextCompat.getColor(applicationContext, R.color.state_1)

            binding.detailState.text = getString(R.string.trip_str_unavailable)
            binding.detailHeader.setBackgroundColor(color)
        } else {
            when (trip.bookingStatus) {
                0 -> {
                    val str = getString(R.string.state_0)
                    val color = ContextCompat.getColor(applicationContext, R.color.state_1)

                    binding.detailState.text = getString(R.string.trip_str, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                1 -> {
                    val str = getString(R.string.state_1)
                    val color = ContextCompat.getColor(applicationContext, R.color.state_1)

                    binding.detailState.text = getString(R.string.trip_str, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                2 -> {
                    val str = getString(R.string.state_2)
                    val color = ContextCompat.getColor(applicationContext, R.color.state_1)

                    binding.detailState.text = getString(R.string.trip_str, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                5 -> {
                    val str = getString(R.string.state_5)
                    val color = ContextCompat.getColor(applicationContext, R.color.state_5)

                    binding.detailState.text = getString(R.string.trip_str, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                6 -> {
                    val str = getString(R.string.state_6)
                    val color = ContextCompat.getColor(applicationContext, R.color.state_6)

                    binding.detailState.text = getString(R.string.taxi_str_3, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                7 -> {
                    val str = getString(R.string.state_7)
                    val color = ContextCompat.getColor(applicationContext, R.color.state_7)

                    binding.detailState.text = getString(R.string.taxi_str_3, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                8 -> {
                    val str = getString(R.string.state_8)
                    val color =
                            ContextCompat.getColor(applicationContext, R.color.state_8)
                    textColor = ContextCompat.getColor(applicationContext, R.color.white)

                    binding.detailState.text = getString(R.string.taxi_str_3, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
                9 -> {
                    val str = getString(R.string.state_9)
                    val color =
                            ContextCompat.getColor(applicationContext, R.color.state_9)
                    textColor = ContextCompat.getColor(applicationContext, R.color.white)

                    binding.detailState.text = getString(R.string.client_str, str)
                    binding.detailHeader.setBackgroundColor(color)
                }
            }
        }

        binding.detailState.setTextColor(textColor)
        binding.detailReference.setTextColor(textColor)

        // Null, empty and the literal text "null" all count as no driver; INVISIBLE keeps the
        // view's space in the layout, unlike GONE.
        if (trip.driverCode == null || trip.driverCode == "" || trip.driverCode == "null") {
            binding.taxi.visibility = View.INVISIBLE
        } else {
            binding.taxi.text = getString(R.string.handled, trip.driverCode)
        }

        // Luggage and price are hidden for every booking in this screen.
        binding.luggages.visibility = View.GONE
        binding.price.visibility = View.GONE

        var vehicleSpe : Spe.Value? = null
        var paymentSpe : Spe.Value? = null
        var passengersSpe : Spe.Value? = null
        var constraintSpeStr = StringBuilder()

        // Every non-empty id is run through all four lookups, so one id can fill several
        // categories. For passengers, vehicle and payment the last matching id wins, while each
        // matching constraint label is appended followed by ", ". An id that is not a number
        // throws in toInt, is logged and skipped, and the loop goes on.
        for (speId in trip.arraySpecificIds) {
            if (speId == "")
                continue
            try {
                val intId = speId.toInt()
                val passenger = Utils.getPassengerSpeFromId(intId)
                if (passenger != null)
                    passengersSpe = passenger
                val vehicle = Utils.getVehicleSpeFromId(intId)
                if (vehicle != null)
                    vehicleSpe = vehicle

                val payment = Utils.getInitialPaymentSpeFromId(intId)
                if (payment != null)
                    paymentSpe = payment

                val constraint = Utils.getAutreSpeFromId(intId)
                if (constraint != null)
                    constraintSpeStr.append(constraint.label + ", ")
            } catch (e: Exception) {
                Utils.loge("TripDoneAdapter", "Impossible de caster l'id de la spécificité en int")
            }
        }

        // Passengers spe
        if (passengersSpe != null) {
            binding.passengers.visibility = View.VISIBLE
            binding.passengers.text = passengersSpe.label
        } else {
            binding.passengers.visibility = View.GONE
            binding.passengers.text = ""
        }

        // Vehicle spe
        if (vehicleSpe != null) {
            binding.vehicleTxt.text = vehicleSpe.label

            // A returned value of 1 leaves the image the layout already shows.
            val vehicleIcon : Int = Utils.getVehicleIconFromId(vehicleSpe.id)
            if (vehicleIcon != 1)
                binding.vehicleImg.setImageResource(vehicleIcon)

            binding.vehicleLayout.visibility = View.VISIBLE
        } else {
            binding.vehicleLayout.visibility = View.GONE
        }

        // Payment spe
        if (paymentSpe != null) {
            // Payment specificity exists
            binding.paymentMethod.visibility = View.VISIBLE
            binding.paymentMethod.text = paymentSpe.label

            // A value of -1 means no icon; otherwise the drawable is placed before the text.
            var img : Int = Utils.getImgPaymentFromPaymentMethod(paymentSpe.id)
            if (img != -1) {
                var drawable = ContextCompat.getDrawable(applicationContext, img)
                binding.paymentMethod.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        } else {
            binding.paymentMethod.visibility = View.GONE
        }

        // Constraints spe
        if (constraintSpeStr.isNotEmpty()) {
            // Strips the trailing ", " left by the loop, e.g. "A, B, " (length 6) becomes
            // substring(0, 4) = "A, B".
            if (constraintSpeStr.length >= 2) {
                binding.constraints.text = constraintSpeStr.substring(0, constraintSpeStr.length-2)
            } else {
                binding.constraints.text = constraintSpeStr
            }
            binding.constraints.visibility = View.VISIBLE
        } else {
            binding.constraints.visibility = View.GONE
        }

        // Null, empty or whitespace-only messages hide the comment view and clear its text.
        if (trip.message.isNullOrBlank()){
            binding.comment.visibility = View.GONE
            binding.comment.text = ""
        } else {
            binding.comment.visibility = View.VISIBLE
            binding.comment.text = trip.message
        }

        // Confirming returns RESULT_OK with an empty Intent, so the caller gets no booking data
        // back and must act on the result code alone.
        binding.buttonSend.setOnClickListener {
            setResult(RESULT_OK, Intent())
            finish()
        }

        // Same result as the failed-parse path in onCreate.
        binding.buttonCancel.setOnClickListener {
            setResult(RESULT_CANCELED, Intent())
            finish()
        }
    }

}
