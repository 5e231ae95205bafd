/*
 * Holds one price estimate as mutable fields that all start null: amounts (total, approach, ride,
 * flat rate, pick-up), distance, duration, a low/high price range, display text, a display type
 * and a path; toString prints all thirteen.
 */
package fr.calnofen.allexi.model

class EstimatePrice {
    var id: String? = null
    var totalAmount: Double? = null
    var approachAmount : Double? = null
    var rideAmount : Double? = null
    var flatRateAmount : Double? = null
    var pickUpAmount : Double? = null
    var distance : Long? = null
    var duration : Long? = null
    var display : String? = null
    var lowPriceRange: Double? = null
    var highPriceRange: Double? = null
    /**
     * Kept as a plain String, so nothing here checks it against the DisplayType values.
     */
    var displayType: String? = null
    var path : String? = null

    enum class DisplayType {
        RANGE, FLAT_RATE, UNDERTAKE
    }

    override fun toString(): String {
        return "EstimatePrice(id=$id, totalAmount=$totalAmount, approachAmount=$approachAmount, rideAmount=$rideAmount, flatRateAmount=$flatRateAmount, pickUpAmount=$pickUpAmount, distance=$distance, duration=$duration, display=$display, lowPriceRange=$lowPriceRange, highPriceRange=$highPriceRange, displayType=$displayType, path=$path)"
    }

}
