/*
 * Builds display strings from a PlaceModel, filters place lists against a semicolon-separated
 * exclusion setting, and turns a centre and radius into map bounds. getPlaceDesc and
 * getPlaceDescMore treat both null and the literal text "null" as absent, while getFormatedAddress
 * checks for null or blank instead and also drops the street "Unnamed Road".
 */
package fr.calnofen.allexi.utils

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil

import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.Utils.loge

import kotlin.math.sqrt

object PlaceUtils {
	
	private const val TAG = "PlaceUtils"
	
	fun getPlaceDesc(place: PlaceModel?): String? {
		var str = ""
		// A POI shows only its name; otherwise number and street are each prefixed by a space,
		// giving " 12 Rue X", and a null place gives an empty string.
		if(place?.isPOI == true) {
			str += "${place.name}"
		} else {
			if(place?.number != null && place.number != "null")
				str += " ${place.number}"
			if(place?.street != null && place.street != "null")
				str += " ${place.street}"
		}
		return str
	}
	
	fun getPlaceDescMore(place: PlaceModel?): String {
		var str = ""
		// The name is added only when the place is explicitly not a POI.
		if(place?.name != null && place.isPOI == false)
			str += place.name
		if(place?.number != null && place.number != "null")
			str += " ${place.number}"
		if(place?.street != null && place.street != "null")
			str += " ${place.street}"
		if(place?.zipCode != null && place.zipCode != "null")
			str += ", ${place.zipCode}"
		if(place?.city != null && place.city != "null")
			str += " ${place.city}"
		
		return str
	}
	
	fun getFormatedAddress(place: PlaceModel?): String? {
		if(place == null)
			return null
		var str = ""
		if(place.name != null)
			str += place.name
		// A number is written only together with a usable street, after " - " when a name
		// precedes.
		if(!place.street.isNullOrBlank() && place.street != "Unnamed Road") {
			if(!place.name.isNullOrBlank())
				str += " - "
			if(!place.number.isNullOrBlank())
				str += place.number + " "
			str += place.street
			
		}
		// The ", " separator is added only when a name or usable street precedes and a zip or city
		// follows: name "Gare", no street, zip "49000", no city gives "Gare, 49000".
		if(place.name.isNullOrBlank() && (place.street.isNullOrBlank() || place.street == "Unnamed Road") || place.zipCode.isNullOrBlank() && place.city.isNullOrBlank())
			str += ""
		else
			str += ", "
		if(!place.zipCode.isNullOrBlank())
			str += place.zipCode
		if(!place.zipCode.isNullOrBlank() && !place.city.isNullOrBlank())
			str += " "
		if(!place.city.isNullOrBlank())
			str += place.city
		
		return str
	}
	
	private fun getPlacesExcl(): List<String> {
		return if(Variables.SPE.settings.places_excl != null)
			// Entries are compared exactly against placeId, with no trimming of spaces around ';'.
			Variables.SPE.settings.places_excl!!.split(';')
		else listOf()
	}
	
	fun filterPlaces(places: ArrayList<PlaceModel>?): ArrayList<PlaceModel> {
		val res = ArrayList<PlaceModel>()
		val placesExcl = getPlacesExcl()
		// A null or empty input yields a new empty list.
		if(places.isNullOrEmpty()) return res
		for(place in places) {
			if(placesExcl.contains(place.placeId))
				loge(TAG, "Place exclue : $place")
			else
				res.add(place)
		}
		return res
		
	}
	
	fun toBounds(center: LatLng?, radius: Double): LatLngBounds? {
		// Corners at radius·√2 along 225° and 45° are the diagonal of a square whose half-side is
		// the radius, so the bounds enclose the circle: 1000 m puts each corner about 1414 m away.
		val southwest = SphericalUtil.computeOffset(center, radius * sqrt(2.0), 225.0)
		val northeast = SphericalUtil.computeOffset(center, radius * sqrt(2.0), 45.0)
		return LatLngBounds(southwest, northeast)
	}
}
