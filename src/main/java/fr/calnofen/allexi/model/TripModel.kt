package fr.calnofen.allexi.model

import com.google.android.gms.maps.model.LatLng

/**
 * Equality and hashCode use every field, but ordering uses only timestamp, so two trips can
 * compare as 0 without being equal.
 */
data class TripModel(
    var id: String? = null,
    var reference: String? = null,
    var companyName: String? = null,
    var name : String? = null,
    var phone : String? = null,
    var contraints : String? = null,
    var comment : String? = null,
    var luggages: String? = null,
    var passengers: String? = null,
    var state: String? = null,
    var taxi : String? = null,
    var rideNumber : String? = null,
    var date : String? = null,
    var timestamp: Long? = null,
    var from : String? = null,
    var to : String? = null,
    var fromPos : LatLng? = null,
    var fromCity : String? = null,
    var fromNumber : String? = null,
    var toPos : LatLng? = null,
    var toCity : String? = null,
    var toNumber : String? = null,
    var amount : String? = null,
): Comparable<TripModel> {

    /**
     * Comparaison sur [fr.calnofen.allexi.model.TripModel.timestamp]
     *
     * @param other comparaison
     * @return La valeur 0 si c'est l'objet est égal au {@code other} argument ou si le timestamp est absent ; une valeur moins que 0 si cette instance est inférieure , et une valeur supérieure à 0 si cette instance est supérieure
     */
    override fun compareTo(other: TripModel): Int {
        return when {
            // A missing timestamp on either side compares equal, whatever the other holds.
            timestamp == null || other.timestamp == null -> {
                0
            }
            // Both timestamps are set from here on, so !! cannot throw.
            // For example, 100 against 200 gives -1.
            timestamp!! < other.timestamp!! -> {
                -1
            }
            timestamp!! > other.timestamp!! -> {
                1
            }
            else -> {
                0
            }
        }
    }
}
