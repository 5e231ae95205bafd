package fr.calnofen.allexi.utils

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils.logd
import fr.calnofen.allexi.utils.Utils.loge

import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object PlacesService {
	private const val TAG = "PlacesService"
	private const val PLACES_API_BASE = BuildConfig.SERVER_URL + "/maps/api"
	private const val OUT_JSON = "/json"
	private const val NEARBY_SEARCH = "/place/nearbysearch"
	private const val DIRECTIONS = "/directions"
	
	/**
	 * Read once when the object is first used. MainApplication.instance must already be set, or !!
	 * throws.
	 */
	@JvmStatic
	val googleMapsApiKey: String = MainApplication.instance!!.getString(R.string.google_maps_api_key)
	
	/*
	* API KEY utilisée pour les appels web services aux APIs Google : Places, Directions, ...
	* Elle autorise l'application à envoyer des requêtes HTTP à Google APIs directement
	* depuis le téléphone.
	*/
	/**
	 *
	 * Permet de rechercher des POIs proches en fonction des coordonnées du lieu, d'une
	 * catégory et d'un mot clé
	 *
	 * @param lat          Latitude du lieu.
	 * @param lng          Longitude du lieu.
	 * @param radius       Rayon de recherche en mètres
	 * @param type         [type de lieu](https://developers.google.com/places/supported_types), par exemple "transit_station". Tous les lieux si null.
	 * @param keyword      Mot clé, par exemple "station métro". Tous les lieux si null.
	 * @return Une liste de [PlaceModel]
	 */
	fun nearbySearch(lat: Double, lng: Double, radius: Int, type: String?, keyword: String?): ArrayList<PlaceModel>? {
		val jsonResults = StringBuilder()
		// lat and lng use Kotlin's Double formatting with a '.' decimal point. Result language
		// follows the device locale.
		var wurl = (PLACES_API_BASE
				+ NEARBY_SEARCH + OUT_JSON + "?key=" + MainApplication.instance?.getString(R.string.google_maps_api_key)
				+ "&location=" + lat + "," + lng
				+ "&radius=" + radius
				+ "&language=" + Locale.getDefault().language)
		if(type != null)
			// type is appended as is, so it must already be URL-safe. keyword is URL-encoded.
			wurl += "&type=$type"
		if(!keyword.isNullOrBlank())
			wurl += "&keyword=" + URLEncoder.encode(keyword, "UTF-8")
		
		var conn: HttpURLConnection? = null
		try {
			// La clé est masquée dans les logs
			logd(TAG, "URL Places = ${wurl.replace(Regex("key=[^&]*"), "key=***")}")
			val url = URL(wurl)
			// Wraps the connection for Firebase Performance monitoring.
			conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
			val `in` = InputStreamReader(conn.inputStream)
			
			// Load the results into a StringBuilder
			var read: Int
			val buff = CharArray(1024)
			// Reads 1024-char chunks until end of stream (-1).
			while(`in`.read(buff).also { read = it } != -1) {
				jsonResults.append(buff, 0, read)
			}
		} catch(e: MalformedURLException) {
			loge(TAG, "Error processing Places API URL")
			// URL or network failure returns null, which is distinct from an empty list.
			return null
		} catch(e: IOException) {
			loge(TAG, "Error connecting to Places API")
			return null
		} finally {
			// Runs on both success and failure.
			conn?.disconnect()
		}
		var resultList: ArrayList<PlaceModel>? = null
		try {
			val jsonObj = JSONObject(jsonResults.toString())
			// Throws when "results" is absent. The catch below then returns null, because
			// resultList is not yet set.
			val predsJsonArray = jsonObj.getJSONArray("results")
			
			// Extract the Place descriptions from the results
			resultList = ArrayList(predsJsonArray.length())
			logd(TAG, "Résultat de la recherche = $predsJsonArray")
			var i = 0
			val size = predsJsonArray.length()
			while(i < size) {//place_id	vicinity
				val po = PlaceModel()
				// place_id, name and vicinity are required. A missing one ends parsing with a
				// JSONException.
				po.placeId = predsJsonArray.getJSONObject(i).getString("place_id")
				po.name = predsJsonArray.getJSONObject(i).getString("name")
				po.street = predsJsonArray.getJSONObject(i).getString("vicinity")
				val geometry = predsJsonArray.getJSONObject(i).optJSONObject("geometry")
				if(geometry != null) {
					val location = geometry.optJSONObject("location")
					if(location != null) {
						// optDouble gives NaN when a coordinate is absent. Without geometry,
						// lat/lng stay unchanged.
						po.latitude = location.optDouble("lat")
						po.longitude = location.optDouble("lng")
					}
				}
				val types = predsJsonArray.getJSONObject(i).getJSONArray("types")
				var j = 0
				val sizeJ = types.length()
				while(j < sizeJ) {
					if(types.getString(j) == "point_of_interest") po.isPOI = true
					po.types.add(types.getString(j))
					j++
				}
				// Only results tagged point_of_interest are kept.
				if(po.isPOI)
					resultList.add(po)
				i++
			}
			return resultList
		} catch(e: JSONException) {
			loge(TAG, "Error processing JSON results : ${e.message}")
		}
		return resultList
	}
	
	/**
	 * Asynchronous. The response goes to listener, and the request is tagged UrlTag.DIRECTIONS.
	 */
	fun directions(origin: LatLng, destination: LatLng, listener: OkHttpResponseAndJSONObjectRequestListener) =
			Network.request(AndroidNetworking.get(PLACES_API_BASE + DIRECTIONS + OUT_JSON)
					.setTag(UrlTag.DIRECTIONS)
					.addQueryParameter("key", MainApplication.instance?.getString(R.string.google_maps_api_key))
					.addQueryParameter("origin", "${origin.latitude},${origin.longitude}")
					.addQueryParameter("destination", "${destination.latitude},${destination.longitude}")
					.addQueryParameter("mode", "driving")
					.addQueryParameter("language", Locale.getDefault().language))
					.getAsOkHttpResponseAndJSONObject(listener)
	
}
