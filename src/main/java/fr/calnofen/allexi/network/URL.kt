/*
 * Names each server call by its relative path in endpoint; no host is part of these strings. Most
 * paths carry a prefix such as ws/, api/v1/, v2.0/ or protocol/.
 */
package fr.calnofen.allexi.network

enum class URL(val endpoint: String) {

    // ------------------------------------------------- Déclaration des URLs -------------------------------------------------

    ACCESS_TOKEN("protocol/openid-connect/token"),
    AUTH("ws/subscribers"),
    LOGIN("ws/subscribers/login"),
    CHECK_SMS("ws/subscribers/checksmscode"),
    RESEND_SMS("ws/subscribers/sendsmscode"),
    RESET_PASSWORD("api/v1/user/resetting-password"),
    RADAR("v2.0/radar"),
    LEGAL_NOTICES("ws/legalNotices"),
    FAVORITES("api/v1/favorites"),
    SPECIFICS("ws/misc/formspecifics"),
    ESTIMATE_PRICE("v2.0/estimates/price"),
    BOOKING("ws/bookings"),
    BOOKING_CB("ws/bookingscb"),
    BOOKING_VALID_CB("ws/bookings/validcb"),
    /**
     * Unlike the prefixed paths, this and the other values below that begin with a slash hold a
     * single segment only.
     */
    BOOKING_DELETE("/delete-booking"),
    /**
     * CheckCommingTripsStateThread sends a GET to this path to fetch the booking list.
     */
    BOOKING_READ("api/v1/bookings"),
    BOOKING_READ_SERVER("/server"),
    RATING("/rating"),
    TOKEN("ws/subscribers/setMobileId"),
    AKOSCB_USER("ws/akoscbuser"),
    BROWSER_INFO("/browser-info"),
    CARDS("ws/cards"),
    AKOSCB_UPDATE("/update"),
    CARD("ws/card"),
    AKOSCB_CONFIRM("/confirm"),
    AKOSCB_BOOKING("/booking"),
    AKOSCB_PREFERRED("/preferredCard"),
    AKOSCB_RECEIPT_DOC("/document"),
    POI("v2.0/bookings/poi"),
    AVAILABLE("v2.0/groups/available"),
    GIS("v2.0/gis"),
    NEARBY_SEARCH("/nearbysearch"),
    DELETE_USER("ws/subscribers/delete"),
    ADDRESSES("ws/addresses"),
}
