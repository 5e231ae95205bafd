/*
 * Handles the reply to a trip cancellation, branching on the statusCode field of the JSON body
 * rather than on the HTTP status. A 200 shows a toast and lets the fragment tear down the trip.
 * Every other code shows an error message chosen by that code, and a 401 also logs the user out
 * through the base activity.
 */
package fr.calnofen.allexi.main

import android.widget.Toast
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Variables.BASE_ACTIVITY
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "CommandFragment"

class CancelTripResponseListener(private val fragment: CommandFragment) : JSONObjectRequestListener {


    override fun onResponse(response: JSONObject) {
        try {
            // A body without statusCode, or a non-200 body without statusMessage, throws
            // JSONException and ends in the connectivity message below.
            when (response.getInt("statusCode")) {
                200 -> {
                    logi(TAG, "La course a été annulée")
                    Toast.makeText(fragment.activity, fragment.getString(R.string.trip_successfuly_deleted), Toast.LENGTH_SHORT).show()
                    fragment.cancelTrip()
                }
                400 -> {
                    loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                    fragment.showErrorToast(fragment.getString(R.string.error_cancel_trip))
                }
                401 -> {
                    loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                    fragment.showErrorToast(fragment.getString(R.string.error_cancel_trip_auth))
                    // Only the 401 branch ends the session; a 403 keeps the user logged in and
                    // just shows a rights message.
                    BASE_ACTIVITY.logout()
                }
                403 -> {
                    loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                    fragment.showErrorToast(fragment.getString(R.string.error_cancel_trip_right))
                }
                else -> {
                    loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                    fragment.showErrorToast(fragment.getString(R.string.error_cancel_trip))
                }
            }
        } catch (e: JSONException) {
            loge(TAG, "Erreur : " + e.message)
            fragment.showErrorToast(fragment.getString(R.string.error_connectivity))
        }

    }

    override fun onError(anError: ANError) {
        // Transport failures show the same connectivity message as unparsable bodies.
        fragment.showErrorToast(fragment.getString(R.string.error_connectivity))
    }
}
