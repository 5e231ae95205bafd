/*
 * Collects the fields of one booking and turns them into the JSON body of the request. Identity,
 * pick-up address and date are fixed at construction. Destination, card, price, message, source,
 * id and specificity ids are added afterwards through the setters and addSpecif, in any order.
 * toJsonRequest reads the current values on every call, so calling it after a later setter gives
 * the updated body. The nested Address builds its own object, which becomes the address member.
 */
package fr.calnofen.allexi.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a booking (new, card or update). date is "yyyy-MM-dd HH:mm:ss", or null for a taxi now.
 * Options that are not set are left out of the body, except the date, which is sent as null.
 */
public class BookingRequest {
    private final String firstname;
    private final String lastname;
    private final String country;
    private final String mobile;
    private final String email;
    private final Address address;
    private final String date;
    /**
     * This is filled only through addSpecif, in the order the ids arrive, and duplicates are kept.
     */
    private final List<Integer> specifics = new ArrayList<>();
    private String booking_source;
    private String destination;
    private String destinationLatitude;
    private String destinationLongitude;
    private String destinationPlaceId;
    private String card;
    private String priceId;
    private String message;
    private Integer id;

    /**
     * Takes the values every booking carries; the options come later through the setters.
     */
    public BookingRequest(String firstname, String lastname, String country, String mobile,
                          String email, Address address, String date) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.country = country;
        this.mobile = mobile;
        this.email = email;
        this.address = address;
        this.date = date;
    }

    /**
     * A null id is ignored.
     */
    public void addSpecif(Integer specif) {
        if (specif != null) specifics.add(specif);
    }

    public void setBooking_source(String booking_source) {
        this.booking_source = booking_source;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public void setDestinationPlaceId(String destinationPlaceId) {
        this.destinationPlaceId = destinationPlaceId;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Builds a new object on each call. For example, with only constructor values, a null date and
     * no options, the body holds the identity keys, the address if one was given, date set to null
     * and specifics set to [], with no destination, card or id keys.
     */
    public JSONObject toJsonRequest() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put drops a key whose value is null, so unset options are not sent.
        json.put("firstname", firstname);
        json.put("lastname", lastname);
        json.put("country", country);
        json.put("mobile", mobile);
        json.put("email", email);
        // A null address leaves the key out instead of failing on toJson.
        if (address != null) json.put("address", address.toJson());
        // Wrapping the value in JSONObject.NULL is what keeps the date key present when no date is
        // set.
        json.put("date", date == null ? JSONObject.NULL : date);
        // This is always sent, as [] when no id was added. For example, adding 3 and then 7 gives
        // [3,7].
        json.put("specifics", new JSONArray(specifics));
        json.put("booking_source", booking_source);
        json.put("destination", destination);
        json.put("destinationLatitude", destinationLatitude);
        json.put("destinationLongitude", destinationLongitude);
        json.put("destinationPlaceId", destinationPlaceId);
        json.put("card", card);
        json.put("priceId", priceId);
        json.put("message", message);
        // An unset id leaves the key out, so the body carries an id only after setId was called
        // with a value.
        json.put("id", id);
        return json;
    }

    /**
     * The pick-up address. departure is true for the pick-up point; precision is a free text that
     * helps the driver find it ("" for none).
     */
    public static class Address {
        private final String city;
        private final String street;
        private final String number;
        private final String zipCode;
        private final Double latitude;
        private final Double longitude;
        private final boolean departure;
        private final String precision;
        private final String placeId;

        public Address(String city, String street, String number, String zipCode, Double latitude,
                       Double longitude, boolean departure, String precision, String placeId) {
            this.city = city;
            this.street = street;
            this.number = number;
            this.zipCode = zipCode;
            this.latitude = latitude;
            this.longitude = longitude;
            this.departure = departure;
            this.precision = precision;
            this.placeId = placeId;
        }

        /**
         * This is package-private and is called from toJsonRequest. Latitude and longitude are
         * boxed, so a null coordinate drops its key, while departure is a primitive and is always
         * sent.
         */
        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("city", city);
            json.put("street", street);
            json.put("number", number);
            json.put("zipCode", zipCode);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("departure", departure);
            json.put("precision", precision);
            json.put("placeId", placeId);
            return json;
        }
    }
}
