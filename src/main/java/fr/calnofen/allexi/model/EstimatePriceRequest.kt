/*
 * Collects pickup and destination coordinates with place ids, a departure date and an optional
 * subscriber code, and serializes them to a JSONObject for a price estimate request.
 */
package fr.calnofen.allexi.model

import com.google.gson.Gson

import fr.calnofen.allexi.main.BaseActivity

import org.json.JSONObject

class EstimatePriceRequest(
    var pickupLatitude: Double?,
    var pickupLongitude: Double?,
    var pickupPlaceId: String?,
    var destinationLatitude: Double?,
    var destinationLongitude: Double?,
    var destinationPlaceId: String?,
    var departureDate: String?,
    var subscriberCode: String? = null
) {

    init {
        // Construction reads BaseActivity.mPreferences, so that shared object must be ready before
        // any request is built.
        val subscriberCode = BaseActivity.mPreferences.getString("subscriber_code", null)
        // The stored subscriber code only overrides the given one in the "calnofen" flavor
        if (subscriberCode != null && "alloangers" == "calnofen") {
            this.subscriberCode = subscriberCode
        }
    }

    fun toJsonRequest() : JSONObject {
        // Gson writes the fields to a JSON string, which JSONObject then parses; with Gson's
        // defaults, null fields are left out.
        return JSONObject(Gson().toJson(this))
    }

}
