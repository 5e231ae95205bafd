/*
 * Represents a taxi's reported position plus, for map display, its Marker, start rotation and move
 * and rotation flags. Identity rests only on cabId and companyName, so two Taxi objects for the
 * same cab and company are equal despite different coordinates, time or marker state.
 */
package fr.calnofen.allexi.model

import com.google.android.gms.maps.model.Marker

class Taxi {
    var cabId: String? = null
    var companyName: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var currentTime: Long = 0
    var marker : Marker? = null
    var startRotation : Float = 0f
    var isInMove : Boolean = false
    var isInRotation : Boolean = false

    /**
     * currentTime defaults to the moment of construction, in milliseconds.
     */
    constructor(cabId: String?, latitude: Double?, longitude: Double?, companyName: String?, currentTime: Long = System.currentTimeMillis()) {
        this.currentTime = currentTime
        this.cabId = cabId
        this.latitude = latitude
        this.longitude = longitude
        this.companyName = companyName
    }

    override fun equals(other: Any?): Boolean {
        var result = false
        if (other is Taxi) {
            result =  cabId == other.cabId && companyName == other.companyName
        }
        return result
    }

    /**
     * Combines the same two fields as equals, a null counting as 0, so equal taxis share a hash.
     */
    override fun hashCode(): Int {
        var result = cabId?.hashCode() ?: 0
        result = 31 * result + (companyName?.hashCode() ?: 0)
        return result
    }

}
