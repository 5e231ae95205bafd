/*
 * Asks the hub for the pick-up points of a place and passes the JSON array to the caller's
 * listener. A bearer token from TokenRequest is secured first, on a new thread.
 */
package fr.calnofen.allexi.network

import com.androidnetworking.interfaces.JSONArrayRequestListener
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import kotlin.concurrent.thread

/**
 * Points of interest of a place (terminals, entrances...) where the taxi can pick the user up.
 */
object PoiRequest {
    const val TAG = "PoiRequest"

    /**
     * The hub token is checked on a worker thread first, because getting a new one blocks. Without
     * a token nothing is sent and the listener is not called.
     */
    fun getPoi(placeModel: PlaceModel, listener: JSONArrayRequestListener) {
        thread {
            // The token is reused first, then refreshed, then requested anew, and each fallback
            // blocks this worker thread.
            if (!TokenRequest.accessTokenIsValid() && !TokenRequest.accesToken(true) && !TokenRequest.accesToken()) {
                Utils.loge(TAG, "Impossible de récupérer le token")
                return@thread
            }
            // placeId falls back to an empty value when the place has none, so the parameter is
            // always sent.
            Network.request(
                Network.Builder.getHub(URL.POI)
                    .setTag(UrlTag.POI)
                    .addHeaders("Authorization", "Bearer " + Variables.TOKEN.TOKEN?.access_token)
                    .addHeaders("Domain-Id", "alloangers")
                    .addQueryParameter("latitude", "${placeModel.latitude}")
                    .addQueryParameter("longitude", "${placeModel.longitude}")
                    .addQueryParameter("placeId", placeModel.placeId ?: "")
            ).getAsJSONArray(listener)
        }
    }
}
