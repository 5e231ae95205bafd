/*
 * Models a place built empty, from a place id, name and street, or parsed from a nearby-places
 * JSON object, and formats its street and number for display. Coordinates default to 0.0, and
 * number and zipCode read as empty strings when unset. isPOI, set while parsing types, makes
 * getFormatedNumber hide the number.
 */
package fr.calnofen.allexi.model

import com.google.android.gms.maps.model.LatLng

import fr.calnofen.allexi.utils.Utils

import java.util.ArrayList

import org.json.JSONObject

class PlaceModel {
    var id: Int = 0
    var placeId: String? = null
    var distance: Double? = null
    var types = ArrayList<String>()
    var isFaved: Boolean = false
    var isPOI: Boolean = false
    var name: String? = null
    var givenName: String? = null
    var street: String? = null
    /**
     * Never null when read; an unset number reads as "".
     */
    var number: String? = null
        get() = field ?: ""
    var city: String? = null
    var countryName : String? = null
    /**
     * Like number, the getter turns an unset value into an empty string.
     */
    var zipCode: String? = null
        get() = field ?: ""
    var service: String? = null
    var batiment: String? = null
    var etage: Int = 0
    var departement: String? = null
    var driver_message: String? = null

    var latitude : Double = 0.0
    var longitude : Double = 0.0

    constructor()

    constructor(placeId: String?, name: String?, street: String?, isFaved: Boolean) {
        this.placeId = placeId
        this.name = name
        this.street = street
        this.isFaved = isFaved
    }

    /**
     * Parses one nearby-place entry; optString yields an empty string for a missing key and
     * optDouble yields NaN for a missing lat or lng.
     */
    constructor(nearbyPlaces: JSONObject) {
        try {
            placeId = nearbyPlaces.optString("placeId")
            name = nearbyPlaces.optString("name")
            street = nearbyPlaces.optString("vicinity")

            val geometry = nearbyPlaces.optJSONObject("geometry")
            if (geometry != null) {
                val location = geometry.optJSONObject("location")
                if (location != null) {
                    latitude = location.optDouble("lat")
                    longitude = location.optDouble("lng")
                }
            }

            // getJSONArray throws when "types" is absent; the catch logs it and the fields already
            // set are kept.
            val jsonTypesArray = nearbyPlaces.getJSONArray("types")
            val length = jsonTypesArray.length()

            for (i in 0 until length) {
                // isPOI turns true if any entry equals "point_of_interest"; every entry, matching
                // or not, is added to types.
                if (jsonTypesArray.getString(i) == "point_of_interest") {
                    isPOI = true
                }
                types.add(jsonTypesArray.getString(i))
            }
        } catch (e: Exception) {
            Utils.loge("PlaceModel", "Impossible de parser le json : " + e.message)
        }

    }

    fun getLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }

    /**
     * With a blank name it returns street as is, possibly null; with a name but a blank street,
     * just the name. Example: name "Gare", number "12", street "Rue X" gives "Gare - 12 Rue X",
     * and with a blank number "Gare - Rue X".
     */
    fun getFormatedStreet() : String? {
        var streetText: String?

        return if (name.isNullOrBlank()) {
            street
        } else {
            streetText = name
            if (!street.isNullOrBlank()) {
                streetText = name + " - "
                if (number.orEmpty().isBlank()) {
                    streetText += street
                } else {
                    streetText += number + " " + street
                }
            }
            streetText
        }
    }

    /**
     * Returns number, or an empty string for a POI or a blank number, so callers never get null.
     */
    fun getFormatedNumber() : String {
        var tempNum = number.orEmpty()
        if (isPOI || tempNum.isBlank()) {
            tempNum = ""
        }
        return tempNum
    }

    override fun toString(): String {
        return "PlaceModel(id=$id, placeId=$placeId, distance=$distance, types=$types, isFaved=$isFaved, isPOI=$isPOI, name=$name, givenName=$givenName, street=$street, city=$city, countryName = $countryName, service=$service, batiment=$batiment, etage=$etage, departement=$departement, driver_message=$driver_message, latitude=$latitude, longitude=$longitude)"
    }
}
