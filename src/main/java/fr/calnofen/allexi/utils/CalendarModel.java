/*
 * Holds a date stored as a long, together with a start address and a destination address, all
 * fixed at construction. The id starts as null and can be set later.
 */
package fr.calnofen.allexi.utils;

public class CalendarModel {
    /**
     * Not final and not set by the constructor, so it stays null until setId is called.
     */
    private String id;
    private final long date;
    private final String fromAddress;
    private final String toAddress;

    public CalendarModel(long date, String fromAddress, String toAddress) {
        this.date = date;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }

    public long getDate() {
        return date;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
