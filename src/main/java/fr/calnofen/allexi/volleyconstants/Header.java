/*
 * Fixed string names for request values (company id, language, app version, credentials, push
 * token, single sign-on data) plus a nested set of names read from a response.
 */
package fr.calnofen.allexi.volleyconstants;

public class Header {
    public static final String ID_COMPANY = "id_meta_company";
    public static final String LANGUAGE = "language";
    public static final String APP_VERSION = "app_version";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String PARAMETERS = "parameters";
    public static final String GCM_TOKEN = "gcm_token";
    public static final String GCM_OS = "gcm_os";
    public static final String SSO_TOKEN = "sso_token";
    public static final String SSO = "sso_type";
    public static final String SSO_EMAIL = "sso_email";
    /**
     * These three are short digit strings rather than names, each different from the others.
     */
    public static final String SSO_FACEBOOK = "1";
    public static final String SSO_GOOGLE = "2";
    public static final String SSO_DEFAULT = "0";
    /**
     * Names of the status code, data and result fields in a response.
     */
    public static class RESPONSE {
        public static final String RESULT_CODE="statusCode";
        public static final String DATA="data";
        public static final String RESULT="result";
    }
}
