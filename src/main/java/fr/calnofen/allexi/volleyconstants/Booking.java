package fr.calnofen.allexi.volleyconstants;

/**
 * Class Booking qui contient les variables propres à la commande
 */
public class Booking {
    /**
     * Location keys; CITY and ADDRESS repeat Address's strings but are separate constants and can
     * drift apart.
     */
    public static final String LAT = "latitude";
    public static final String LNG = "longitude";
    public static final String NUMBER = "number";
    public static final String CITY="city";
    public static final String ADDRESS = "address";
}
