/*
 * Asks the hub, once per call, which groups serve a position, and hands the raw response and array
 * to the caller's listener. The bearer token comes from TokenRequest, which is why the work starts
 * on a new thread.
 */
package fr.calnofen.allexi.network

import com.androidnetworking.interfaces.OkHttpResponseAndJSONArrayRequestListener
import com.google.android.gms.maps.model.LatLng
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import kotlin.concurrent.thread

/**
 * Companies (groups) available around a position, with the specificities each one offers.
 */
object AvailableRequest {
    const val TAG = "AvailableRequest"

    /**
     * The hub token is checked on a worker thread first, because getting a new one blocks. A null
     * position or no token sends nothing and calls no listener method.
     */
    fun getAvailable(latLng: LatLng?, listener: OkHttpResponseAndJSONArrayRequestListener) {
        if (latLng == null) return
        thread {
            // The order relies on short-circuiting. An unexpired token is reused, otherwise a
            // refresh is tried, otherwise new client credentials are requested; the request goes
            // out only if one of the three succeeds.
            if (!TokenRequest.accessTokenIsValid() && !TokenRequest.accesToken(true) && !TokenRequest.accesToken()) {
                Utils.loge(TAG, "Impossible de récupérer le token")
                return@thread
            }
            // This reads the token TokenRequest has just stored. Coordinates are sent as Double
            // text, so a latitude of 47.47 becomes "47.47".
            Network.request(
                Network.Builder.getHub(URL.AVAILABLE)
                    .setTag(UrlTag.AVAILABLE)
                    .addHeaders("Authorization", "Bearer " + Variables.TOKEN.TOKEN?.access_token)
                    .addHeaders("Domain-Id", "alloangers")
                    .addQueryParameter("latitude", "${latLng.latitude}")
                    .addQueryParameter("longitude", "${latLng.longitude}")
            ).getAsOkHttpResponseAndJSONArray(listener)
        }
    }
}
