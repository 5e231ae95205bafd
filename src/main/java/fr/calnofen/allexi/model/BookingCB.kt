/*
 * Extends Booking with hub, preauthorization and payment-status fields, all nullable and null
 * until set. Besides preauthSecureMode, a Boolean, they are plain strings, so amounts, dates and
 * statuses arrive here unparsed. Because the class extends Booking, it can be used anywhere a
 * Booking is expected.
 */
package fr.calnofen.allexi.model

class BookingCB : Booking() {

    var hubId: String? = null
    var datePreauthCreation: String? = null
    var preauthRedirectUrl: String? = null
    /**
     * The amount is a string; no numeric conversion or currency handling is done here.
     */
    var preauthAmount: String? = null
    var preauthSecureMode: Boolean? = null
    var preauthStatus: String? = null
    var paymentStatus: String? = null

    /**
     * Spells out every Booking field by hand instead of calling super.toString(), so a field added
     * to Booking shows up here only if it is also added to this list. The output still starts with
     * "Booking(", so the prefix alone does not tell the two types apart.
     */
    override fun toString(): String {
        return "Booking(id=$id, userId=$userId, " +
                "callDatetime=$callDatetime, " +
                "bookingDatetime=$bookingDatetime, " +
                "bookingConfirmedDatetime=$bookingConfirmedDatetime, " +
                "onSiteDatetime=$onSiteDatetime, " +
                "onBoardDatetime=$onBoardDatetime, " +
                "droppedDatetime=$droppedDatetime, " +
                "number=$number, " +
                "street=$street, " +
                "city=$city, " +
                "zipcode=$zipcode, " +
                "depLatitude=$depLatitude, " +
                "depLongitude=$depLongitude, " +
                "specificIds=$specificIds, " +
                "usr_title=$usr_title, " +
                "usr_firstname=$usr_firstname, " +
                "usr_lastname=$usr_lastname, " +
                "usr_mobile=$usr_mobile, " +
                "usr_country=$usr_country, " +
                "usr_email=$usr_email, " +
                "usr_message=$usr_message, " +
                "driverCode=$driverCode, " +
                "brandCar=$brandCar, " +
                "colorCar=$colorCar, " +
                "modelCar=$modelCar, " +
                "waitingForDriver=$waitingForDriver, " +
                "driverArrivalTime=$driverArrivalTime, " +
                "status=$status, " +
                "driverLat=$driverLat, " +
                "driverLng=$driverLng, " +
                "hubId=$hubId, " +
                "datePreauthCreation=$datePreauthCreation, " +
                "preauthRedirectUrl=$preauthRedirectUrl, " +
                "preauthAmount=$preauthAmount, " +
                "preauthSecureMode=$preauthSecureMode, " +
                "preauthStatus=$preauthStatus, paymentStatus=$paymentStatus)"
    }
}
