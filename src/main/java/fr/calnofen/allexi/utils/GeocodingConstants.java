/*
 * Shared keys and result codes for the exchange between FetchAddressIntentService and its
 * ResultReceiver. The caller puts the receiver, the location and the flags under these keys, and
 * the service sends the flags back with the address fields.
 */
package fr.calnofen.allexi.utils;

/**
 * Defines constants used for geocoding
 */
public class GeocodingConstants {
    public static final String PACKAGE_NAME = "fr.tessa.netcab";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String TEXT_EDIT_FROM = PACKAGE_NAME + ".TEXT_EDIT_FROM";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String RESULT_DATA_KEY_BOOL = PACKAGE_NAME + ".RESULT_DATA_KEY_BOOL";
    public static final String RESULT_DATA_KEY_CITY = PACKAGE_NAME + ".RESULT_DATA_KEY_CITY";
    public static final String RESULT_DATA_KEY_ZIPCODE = PACKAGE_NAME + ".RESULT_DATA_KEY_ZIPCODE";
    public static final String RESULT_DATA_KEY_NUMBER = PACKAGE_NAME + ".RESULT_DATA_KEY_NUMBER";
    /**
     * These two keys lack the package prefix and serve both as intent extras and as keys in the
     * result bundle.
     */
    public static final String POINT_ON_MAP = "pointOnMap";
    public static final String FROM_CONTACT = "fromContact";
    /**
     * Result codes passed to ResultReceiver.send.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
}
