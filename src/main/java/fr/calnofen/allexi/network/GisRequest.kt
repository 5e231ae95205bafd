/*
 * Looks up places of one type near a point and turns the hub's JSON array into PlaceModel objects.
 * It gets a bearer token from TokenRequest, sends a synchronous request and returns the list to
 * the caller on the same thread.
 */
package fr.calnofen.allexi.network

import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONArray
import java.util.ArrayList

/**
 * Places of a given type around a position (airports, train stations), found by the hub.
 */
object GisRequest {
    const val TAG = "GisRequest"

    /**
     * Blocks until the server answers, so call it off the main thread. radius is in meters; a
     * null or blank keyword is not sent. Returns null when no token can be had or the request
     * fails.
     */
    fun nearbySearch(lat: Double, lng: Double, radius: Int, type: String, keyword: String?): ArrayList<PlaceModel>? {
        // This follows the same order as the other hub calls: reuse the token, then refresh it,
        // then ask with client credentials. Each fallback blocks the calling thread.
        if (!TokenRequest.accessTokenIsValid() && !TokenRequest.accesToken(true) && !TokenRequest.accesToken()) {
            Utils.loge(TAG, "Impossible de récupérer le token")
            return null
        }
        // The path joins the GIS base with the nearby-search endpoint.
        val builder = Network.Builder.getHub(URL.GIS.endpoint + URL.NEARBY_SEARCH.endpoint)
            .setTag(UrlTag.NEARBY_SEARCH)
            .addHeaders("Authorization", "Bearer " + Variables.TOKEN.TOKEN?.access_token)
            .addHeaders("Domain-Id", "alloangers")
            .addQueryParameter("latitude", "$lat")
            .addQueryParameter("longitude", "$lng")
            .addQueryParameter("radius", "$radius")
            .addQueryParameter("type", type)
        // The keyword is optional: with a blank one, only latitude, longitude, radius and type are
        // sent.
        if (!keyword.isNullOrBlank()) builder.addQueryParameter("keyword", keyword)

        // executeForString waits on this thread, and failures come back in the response instead of
        // being thrown.
        val response = builder.build().executeForString()
        if (!response.isSuccess) {
            Utils.loge(TAG, "nearbySearch - erreur code = ${response.error?.errorCode}")
            return null
        }
        return try {
            // Any parse failure, such as a body that is not an array or an element that is not an
            // object, is caught below and gives null rather than a partial list. An empty array
            // gives an empty list.
            val array = JSONArray(response.result?.toString() ?: "")
            val places = ArrayList<PlaceModel>()
            for (i in 0 until array.length()) {
                places.add(PlaceModel(array.getJSONObject(i)))
            }
            places
        } catch (e: Exception) {
            Utils.loge(TAG, "nearbySearch - réponse illisible : ${e.message}")
            null
        }
    }
}
