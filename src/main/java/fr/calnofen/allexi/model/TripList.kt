/*
 * Models a list of bookings, each carrying trip, customer, driver and timing data, and derives an
 * ordering and a numeric status from those fields. A booking's timestamp is parsed by
 * Utils.strDateToTimestamp from its booking datetime, or from its call datetime when that is
 * missing, and compareTo orders bookings on it. For codes "11" and "12", bookingStatus reports the
 * furthest trip stage whose datetime is set.
 */
package fr.calnofen.allexi.model

import fr.calnofen.allexi.utils.Utils

class TripList {
    private var recordsTotal: Int? = null
    private var recordsFiltered: Int? = null
    /**
     * Can be null as well as empty; only TripList itself can replace the list.
     */
    var bookings: MutableList<Booking>? = null
        private set

    class Booking : Comparable<Booking> {
        val id: Int? = null
        val status: String? = null
        val rating: Int = 0
        val ratingComment: String? = null
        var axygestId: String? = null
        val mobile: String? = null
        val email: String? = null
        val driverCode: String? = null
        val driverMobile: Any? = null
        val modelCar: String? = null
        val number: String? = null
        val brandCar: String? = null
        val colorCar: String? = null
        val chaufCode: Any? = null
        val price: Double? = null
        val delay: Int? = null
        val familyId: Any? = null
        val lastname: String? = null
        val firstname: String? = null
        val title: Any? = null
        val street: String? = null
        val zipcode: String? = null
        val city: String? = null
        val country: String? = null
        val departureLatitude: Double? = null
        val departureLongitude: Double? = null
        val destinationLatitude: Double? = null
        val destinationLongitude: Double? = null
        val departurePlaceId: String? = null
        val departurePoisId: Any? = null
        val destinationPlaceId: String? = null
        val departurePrefAddrId: Any? = null
        var destination: String? = null
        val poiDesignation: String? = null
        val poiPrecision: String? = null
        val specificIds: String? = null
        val arraySpecificIds = ArrayList<String>()
        val dossier: String? = null
        val message: String? = null
        val driverWaiting: Int? = null
        val bookingDatetime: String? = null
        val callDatetime: String? = null
        val confirmedDatetime: String? = null
        val approachDatetime: String? = null
        val imminentArrivalDatetime: String? = null
        val onSiteDatetime: String? = null
        val onBoardDatetime: String? = null
        val droppedDatetime: String? = null
        /**
         * Defaults to 0.0 rather than null, so these fields alone cannot tell an unknown position
         * from a real 0,0 point.
         */
        var driverLatitude: Double = 0.0
        var driverLongitude: Double = 0.0

        /**
         * Bookings without a timestamp compare as equal to each other and sort after dated ones.
         * Sorting a list with undated bookings keeps them together at the end.
         */
        override fun compareTo(other: Booking): Int {
            val timestamp1: Long? = this.timestamp
            val timestamp2: Long? = other.timestamp
            return when {
                timestamp1 == null && timestamp2 == null -> 0
                timestamp1 == null -> 1
                timestamp2 == null -> -1
                // For example, timestamps 100 and 200 give -1, so earlier bookings sort first.
                timestamp1 < timestamp2 -> -1
                timestamp1 > timestamp2 -> 1
                else -> 0
            }
        }

        private fun getBookingDateTime(): String? {
            // bookingDatetime wins when both are set; callDatetime is used only when
            // bookingDatetime is null.
            return bookingDatetime ?: callDatetime
        }

        /**
         * Recomputed on every read, so each comparison during a sort parses the date strings
         * again; null when neither datetime is set.
         */
        val timestamp: Long?
            get() = this.getBookingDateTime()?.let { bookingDateStr ->
                Utils.strDateToTimestamp(bookingDateStr)
            }

        /**
         * True under the same condition in which timestamp attempts a parse.
         */
        fun hasBookingDateTime(): Boolean {
            return bookingDatetime != null || callDatetime != null
        }

        // Maps the server status code to the app's numeric booking status
        val bookingStatus: Int? get() {
            // Codes must match exactly, so "00" falls through to null, as does any unlisted code;
            // "X1" and "X2" share status 1 with "01".
            return when (this.status) {
                "0" -> 0
                "01" -> 1
                "02" -> 2
                "X1", "X2" -> 1
                "11", "12" -> when {
                    // Checks run from the latest stage down, so a booking with both onSite and
                    // onBoard datetimes set gives 9, not 8.
                    this.onBoardDatetime != null -> 9
                    this.onSiteDatetime != null -> 8
                    this.imminentArrivalDatetime != null -> 7
                    this.approachDatetime != null -> 6
                    else -> 5
                }
                "SU" -> 12
                "Z1", "Z2" -> 10
                "31", "32", "A2", "81", "82", "83", "84", "85", "86", "87", "88", "89" -> 11
                else -> null
            }
        }

        override fun toString(): String {
            // Leaves out contact and driver fields such as mobile, email and driverCode.
            return "Booking(status=$status, callDatetime=$callDatetime, bookingDatetime=$bookingDatetime, title=$title, street=$street, city=$city, destination=$destination, specificIds=$specificIds)"
        }
    }
}
