/*
 * Holds the trip in progress: the text shown to the user, payment choice, price and comment, and
 * the start and end coordinates as separate doubles. Most fields have a plain getter and setter.
 * Luggages has only a getter, and price and comment have only setters.
 */
package fr.calnofen.allexi.model;

/**
 * The trip in progress as kept in the local database. id is 0 for an immediate trip and -1 for a
 * scheduled one until the server gives the real id.
 */
public class CurrentTripModel {
    /**
     * This is a primitive int, so a new model starts at 0, the immediate-trip value, until setId
     * is called.
     */
    private int id;
    private String passengers;
    private String luggages;
    private String payment;
    private String fromStr;
    private String toStr;
    private String price;
    private String comment;
    /**
     * The coordinates are primitives that default to 0.0, so an unset position reads as latitude
     * 0, longitude 0 rather than null.
     */
    private double fromPos_lat;
    private double fromPos_lng;
    private double toPos_lat;
    private double toPos_lng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public String getLuggages() {
        return luggages;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getFromStr() {
        return fromStr;
    }

    public void setFromStr(String fromStr) {
        this.fromStr = fromStr;
    }

    public String getToStr() {
        return toStr;
    }

    public void setToStr(String toStr) {
        this.toStr = toStr;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getFromPos_lat() {
        return fromPos_lat;
    }

    public void setFromPos_lat(double fromPos_lat) {
        this.fromPos_lat = fromPos_lat;
    }

    public double getFromPos_lng() {
        return fromPos_lng;
    }

    public void setFromPos_lng(double fromPos_lng) {
        this.fromPos_lng = fromPos_lng;
    }

    public double getToPos_lat() {
        return toPos_lat;
    }

    public void setToPos_lat(double toPos_lat) {
        this.toPos_lat = toPos_lat;
    }

    public double getToPos_lng() {
        return toPos_lng;
    }

    public void setToPos_lng(double toPos_lng) {
        this.toPos_lng = toPos_lng;
    }
}
