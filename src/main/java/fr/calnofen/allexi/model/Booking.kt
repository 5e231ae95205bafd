/*
 * Holds one booking as mutable, nullable fields, all starting at null: timestamps, departure
 * address and coordinates, customer details under usr_ names, driver and car data, status and
 * driver position. The class is open so subclasses such as BookingCB inherit every field.
 */
package fr.calnofen.allexi.model

open class Booking {
    var id: Int? = null

    var userId: Int? = null

    /**
     * The six datetime fields are kept as raw strings; nothing here parses or checks their format.
     */
    var callDatetime: String? = null

    var bookingDatetime: String? = null

    var bookingConfirmedDatetime: String? = null

    var onSiteDatetime: String? = null

    var onBoardDatetime: String? = null

    var droppedDatetime: String? = null

    var number: String? = null

    var street: String? = null

    var city: String? = null

    var zipcode: String? = null

    /**
     * Departure coordinates are separate from driverLat and driverLng below, which hold the
     * driver's position.
     */
    var depLatitude: Double? = null

    var depLongitude: Double? = null

    var specificIds: String? = null

    var usr_title: String? = null

    var usr_firstname: String? = null

    var usr_lastname: String? = null

    var usr_mobile: String? = null

    var usr_country: String? = null

    var usr_email: String? = null

    var usr_message: String? = null

    var driverCode: String? = null

    var brandCar: String? = null

    var colorCar: String? = null

    var modelCar: String? = null

    var waitingForDriver: Int? = null

    var driverArrivalTime: String? = null

    var status: String? = null

    var driverLat: Double? = null
    var driverLng: Double? = null
    /**
     * Lists every field in declaration order, including the usr_ contact fields, so any log of
     * this string carries the customer's name, phone and email.
     */
    override fun toString(): String {
        return "Booking(id=$id, userId=$userId, callDatetime=$callDatetime, bookingDatetime=$bookingDatetime, bookingConfirmedDatetime=$bookingConfirmedDatetime, onSiteDatetime=$onSiteDatetime, onBoardDatetime=$onBoardDatetime, droppedDatetime=$droppedDatetime, number=$number, street=$street, city=$city, zipcode=$zipcode, depLatitude=$depLatitude, depLongitude=$depLongitude, specificIds=$specificIds, usr_title=$usr_title, usr_firstname=$usr_firstname, usr_lastname=$usr_lastname, usr_mobile=$usr_mobile, usr_country=$usr_country, usr_email=$usr_email, usr_message=$usr_message, driverCode=$driverCode, brandCar=$brandCar, colorCar=$colorCar, modelCar=$modelCar, waitingForDriver=$waitingForDriver, driverArrivalTime=$driverArrivalTime, status=$status, driverLat=$driverLat, driverLng=$driverLng)"
    }

}
