/*
 * Fixed string names for login values: a tag, user id, contact details, language, password,
 * profile, subscriber and service codes, a redirect URL and two flags.
 */
package fr.calnofen.allexi.volleyconstants;

public class Login {

    /**
     * Holds the same string as Header.LOGIN.
     */
    public static final String TAG = "login";
    /**
     * The values mix camel case and snake case, so each must be used exactly as written.
     */
    public static final String REQ_EMAIL = "reqEmail";
    public static final String USER_ID = "usr_id";
    public static final String AKOSCB_ENABLED = "akosCbEnabled";
    public static final String IS_AKOSCB_USER = "isAkosCbUser";
    public static final String EMAIL = "email";
    public static final String FIRSTNAME = "firstname";
    public static final String LASTNAME = "lastname";
    /**
     * MOBILE and PHONE are distinct strings.
     */
    public static final String MOBILE = "mobile";
    public static final String PHONE = "phone";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String PASSWORD = "password";
    public static final String PROFILE = "profile";
    public static final String SUBSCRIBER_CODE = "subscriber_code";
    public static final String URL_REDIRECT = "urlRedirect";
    public static final String SERVICE_CODE = "service_code";
}
