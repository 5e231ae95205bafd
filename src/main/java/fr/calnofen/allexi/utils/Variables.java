/*
 * Gathers the app's shared constants and process-wide mutable state into nested static classes.
 * Constants cover preference and request keys, broadcast actions, delays, notification channels
 * and numeric option IDs. Static fields such as the current location, the logged-in flags, the
 * loaded option arrays and the auth token hold state that other classes reuse. Any code can
 * reassign these fields at any time, because they are plain static fields with no accessors. The
 * one piece of logic is the payment-ID check in SPE.ID.PAYMENT.
 */
package fr.calnofen.allexi.utils;

import android.location.Location;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import fr.calnofen.allexi.main.AccountActivity;
import fr.calnofen.allexi.main.BaseActivity;
import fr.calnofen.allexi.model.AddressModel;
import fr.calnofen.allexi.model.AkoscbUser;
import fr.calnofen.allexi.model.Document;
import fr.calnofen.allexi.model.Informations;
import fr.calnofen.allexi.model.Settings;
import fr.calnofen.allexi.model.Spe;
import fr.calnofen.allexi.model.Token;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only static members are declared here, so the class is used by name and never needs an instance.
 */
public class Variables {
    /**
     * APP_LEVEL has the same value as APP_LEVEL_PROD (2). The three levels run 0, 1, 2 in
     * increasing order, so ordered comparisons against APP_LEVEL also work, not just equality.
     */
    public static final int APP_LEVEL = 2;
    public static final int APP_LEVEL_DEV = 0;
    public static final int APP_LEVEL_TEST = 1;
    public static final int APP_LEVEL_PROD = 2;
    public static final String COMPANY_TIMEZONE = "company_timezone";
    /**
     * This field has no initializer, so it is null until some code assigns it. Readers must allow
     * for that before the first assignment.
     */
    public static BaseActivity BASE_ACTIVITY;
    public static boolean IS_APP_RUNNING = false;
    public static boolean IS_LOGGED_IN = false;
    public static boolean FAB_POSITION_CLICKED = false;
    /**
     * These two flags have no initializer, so Java starts them at false, the same as the
     * explicitly initialized flags above.
     */
    public static boolean GONE_ACTIVATE_LOCATION;
    public static boolean IS_COMMAND_FRAGMENT;
    /**
     * The string values below, not the constant names, are the actual keys. Changing a value means
     * data written under the old text can no longer be found through this constant.
     */
    public static final String ADDRESS = "address";
    public static final String LAT = "latitude";
    public static final String LNG = "longitude";
    public static final String ACCESS_LOCATION = "access_location";
    /**
     * The location starts as null and stays null until a fix is stored here.
     */
    public static Location LOCATION;
    public static final String APP_STATE = "app_state";
    public static final String NOTIFICATIONS_ENABLED = "notifications";
    public static final String REGID = "regId";
    public static final String THEME = "theme";
    public static final String GET_CONTACTS = "get_contacts";
    public static final String CALENDAR = "calendar_publish";
    public static final String CB_MIN = "cb_min";
    public static final String PAYMENT_METHOD = "paiement_method";
    public static final String MANUAL_TERMINATED_TRIP = "man_term_trip";
    public static final String CURR_TRIP = "current_trip";
    public static final String LAST_TRIP = "last_trip";
    public static final String ESTIMATED_PRICE = "estimated_price";
    public static final String ESTIMATED_PRICE_RATE = "estimated_price_rate";
    public static final String RATE_TRIP = "rateTrip";
    public static final String CGV_INFO = "cgv_info";

    public static final String CGV_ACC = "cgv_acc";
    public static final String LEGAL_NOT = "legal_not";
    public static final String CGV_URL = "cgv_url";
    public static final String TRIP_ADVISOR_KEY = "tripadvisor_key";
    public static final String HIDE_TAXI_NUMBER = "hide_taxi_number";

    public static final float DEFAULT_MAP_ZOOM = 14;
    /**
     * Unlike the int delays below, the radar animation duration is a float. It is 30000, twice
     * DELAY_RADAR.
     */
    public static final float DURATION_ANIM_RADAR = 30000;
    public static final int DELAY_CARD = 2000;
    public static final int DELAY_TIMEOUT_CARD = 10000;
    public static final int DELAY_RADAR = 15000;
    /**
     * These are computed as int constants at compile time: 5 * 60 * 1000 = 300000, 6 * 1000 = 6000
     * and 2 * 1000 = 2000. All of them are far below the int limit.
     */
    public static final int DELAY_CHECK_TRIPS = 5 * 60 * 1000;
    public static final int DELAY_CHECK_TRIPS_NO_PUSH = 6 * 1000;
    public static final int DELAY_CHECK_VALID_CB = 2 * 1000;

    /**
     * The value -1 lies outside the payment IDs in SPE.ID.PAYMENT (1, 2, 3, 21, 24, 94), so it
     * cannot be confused with a real payment option.
     */
    public static final int PAYMENT_NULL = -1;

    public static final String MESSAGE_INFO_TITLE = "messageInfoTitle";
    public static final String MESSAGE_INFO_MESSAGE = "messageInfoMessage";
    public static final String PASS_OBL = "pax_obl";
    public static final String PASS_MAX_MESS = "message_pax";
    public static final String PASS_MAX = "pax_max";
    public static final String PASS_MAX_BLOCK = "block_pax";
    public static final String LOGOS_PATH = "netcabLogos";
    public static final String LOGO_MENU = "logo_menu";
    public static final String LOGO_START = "logo_start";
    public static final String GIE_ADDRESS = "gie_address";
    public static final String GIE_DESCRIPTION = "gie_description";
    public static final String GIE_NAME = "gie_name";
    public static final String GIE_PHONE = "gie_phone";
    public static final String GIE_NIGHT_PRICE_START = "night_price_start";
    public static final String GIE_NIGHT_PRICE_END = "night_price_end";
    public static final String GIE_START_ORDER_TIME = "heureservicedebut";
    public static final String GIE_END_ORDER_TIME = "heureservicefin";

    /**
     * The list starts empty rather than null, so callers can iterate over it or add to it before
     * anything is loaded. The same list instance is shared by every caller.
     */
    public static ArrayList<AddressModel> ADDRESSES = new ArrayList<>();

    /**
     * Both this map and the two strings below start as null, so readers must check for null before
     * using them.
     */
    public static HashMap<String, Object> LAST_DATA = null;

    public static String LAST_ADDRESS = null;

    public static String LAST_TAG = null;

    /**
     * The three alias values have no initializer and stay null until assigned.
     */
    public static String ALIAS_URL;
    public static String ALIAS_SECRET;
    public static String ALIAS_PSPID;

    /**
     * The constants are declared as PENDING, RUNNING, FINISHED, so their ordinals are 0, 1 and 2
     * in that order.
     */
    public enum CoroutineStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * RADIUS is a non-final int starting at 100, so any code can change it for every later reader.
     * TYPES.IMM is also non-final.
     */
    public static class POI {

        public static int RADIUS = 100;

        public static class TYPES {
            public static String IMM = "IMM";

        }

        /**
         * LAT and LATITUDE, like LNG and LONGITUDE, are separate keys with different text ("lat"
         * versus "latitude"). The two must not be swapped.
         */
        public static class PARAM {
            public static final String CODES = "codes";
            public static final String CITY = "city";
            public static final String VICINITY = "vicinity";
            public static final String NAME = "name";
            public static final String LAT = "lat";
            public static final String LNG = "lng";
            public static final String LATITUDE = "latitude";
            public static final String LONGITUDE = "longitude";
            public static final String RADIUS = "radius";
        }
    }

    /**
     * USER and CURRENT_CARD have no initializer and are null until set. The other members are
     * fixed key strings.
     */
    public static class AKOSCB {

        public static  AkoscbUser USER;
        public static  final  String AKOSCB_USER = "akoscb_user";
        public static  final  String CNI_RECTO = "cniRecto";
        public static  final  String CNI_VERSO = "cniVerso";

        public static  final  String PASSPORT = "passport";

        public static  final  String ALIAS = "alias";
        public static  final  String BIRTH_DATE = "birthDate";
        public static  final  String NATIONALITY = "nationality";
        public static  final  String TYPE = "type";
        public static  final  String ADDRESS_LINE_1 = "addressLine1";
        public static  final  String ADDRESS_LINE_2 = "addressLine2";
        public static  final  String ZIP = "zip";
        public static  final  String CITY = "city";
        public static  final  String COUNTRY = "country";
        public static String CURRENT_CARD;

        public static final class PREAUTH {
            public static final String URL = "preAuthUrl";
            public static final String HUB_ID = "preAuthHubId";
            public static final String AMOUNT = "preAuthAmount";
            /**
             * Unlike the key names around it, this constant holds a URL value rather than a
             * parameter name.
             */
            public static final String REDIRECT_PREAUTH_URL_VALUE = "http://www.preauth.example/";
        }

        public static class DOCUMENTS {
            /**
             * The three Document objects are built once, when DOCUMENTS is first initialized, one
             * for each AccountActivity.DocumentType. Every caller then gets the same instances.
             */
            public static Document cniRecto = new Document(AccountActivity.DocumentType.CNI_RECTO);
            public static Document cniVerso = new Document(AccountActivity.DocumentType.CNI_VERSO);
            public static Document passeport = new Document(AccountActivity.DocumentType.PASSPORT);

            public static class TYPE {
                public static final String ACCEPTED =  "ACCEPTED";
                public static final String BUSY = "BUSY";
                public static final String REFUSED =  "REFUSED";
            }
        }

        public static class CARD {
            public static final String DATA = "data";
            public static final String ID = "id";
            public static final String CARD_ID = "cardId";
            public static final String REDIRECT_URL = "redirectUrl";
            public static final String ACCESS_KEY = "accessKey";
            public static final String ACCESS_KEY_REF = "accessKeyRef";
            public static final String NUMBER = "cardNumber";
            public static final String REG_URL = "cardRegistrationUrl";
            public static final String REG_DATA = "registrationData";
            /**
             * As in PREAUTH, this is a URL value, whereas REDIRECT_URL just above is the name of
             * the parameter.
             */
            public static final String REDIRECT_URL_VALUE = "http://payments.example/cardConfirmed";
            public static final String URL_3DS_CONFIRMATION = "card3DSConfirmationUrl";
            public static final String CVX = "cardCvx";
            public static final String EXPIRATION = "cardExpirationDate";

            /**
             * States are plain strings, so matching them depends on the exact upper-case text of
             * each value.
             */
            public static class STATE {
                public static final String NOT_FILLED = "NOT_FILLED";
                public static final String REGISTRATION_STARTED = "REGISTRATION_STARTED";
                public static final String REGISTRATION_FAILED = "REGISTRATION_FAILED";
                public static final String RENEWAL_NEEDED = "RENEWAL_NEEDED";
                public static final String RENEWAL_DONE = "RENEWAL_DONE";
                public static final String EXPIRED = "EXPIRED";
                public static final String NOT_VERIFIED = "NOT_VERIFIED";
                public static final String ACTIVE = "ACTIVE";
                public static final String INACTIVE = "INACTIVE";
                public static final String BLOCKED = "BLOCKED";
            }

            public static class TYPE {
                public static final String MASTER_CARD = "MASTERCARD";
                public static final String VISA = "VISA";
            }
        }
    }

    /**
     * The five option arrays start as zero-length rather than null. Loops over them before any
     * data is loaded simply do nothing.
     */
    public static class SPE {

        public static final String SPE_1 = "spe1";
        public static final String SPE_2 = "spe2";
        public static final String SPE_3 = "spe3";
        public static final String SPE_4 = "spe4";
        public static final String SPE_5 = "spe5";
        public static final String DEFAULT_VEHICLE_OPT = "defaultVehicleOption";
        public static final String DEFAULT_PAYMENT_OPT = "defaultPaymentOption";
        public static final String MESS_END_BOOKING_OPT = "messageEndBooking";
        public static final String DEFERRED_OPTION = "deferredOption";
        public static final String SETTINGS = "settings";
        public static final String INFOS = "informations";
        public static final String LIST = "list";
        public static Spe.Value[] CONTRAINT_MAP = new Spe.Value[0];
        public static Spe.Value[] PASSENGERS_MAP = new Spe.Value[0];
        public static Spe.Value[] INITIAL_PAYMENT_MAP = new Spe.Value[0];
        public static Spe.Value[] PAYMENT_MAP = new Spe.Value[0];
        public static Spe.Value[] VEHICLE_MAP = new Spe.Value[0];
        /**
         * informations and settings start as default-constructed objects, so they are non-null
         * even before anything is loaded.
         */
        public static Informations informations = new Informations();
        public static Settings settings = new Settings();
        /**
         * These are boxed Integers with no initializer, so they start as null. Unboxing one into
         * an int before it is assigned throws NullPointerException.
         */
        public static Integer defaultVehicleOption;
        public static Integer defaultPaymentOption;
        public static String deferredOption;
        public static String messageEndBooking = null;

        /**
         * All IDs across CONSTRAINT, VEHICLE, PASSENGERS and PAYMENT are distinct numbers. A
         * single ID therefore identifies an option without needing to know its group.
         */
        public static class ID {
            public static class CONSTRAINT {
                public static final int GROS_ANIMAL = 15;
                public static final int PETIT_ANIMAL = 14;
                public static final int CARAVANE = 13;
                public static final int GP_TAXI = 17;
                public static final int GP_BERLINE = 18;
                public static final int GP_VAN = 19;
                public static final int CONVENTIONNE = 20;
            }

            public static class VEHICLE {
                public static final int PMR = 4;
                public static final int BREAK = 11;
                public static final int MONOSPACE = 12;
                public static final int BERLINE = 22;
                public static final int VAN = 23;
            }

            public static class PASSENGERS {
                /**
                 * UN_QUATRE is the only negative ID in these groups (-5). The other passenger IDs
                 * run from 5 to 10.
                 */
                public static final int UN_QUATRE = -5;
                public static final int UN_TROIS = 5;
                public static final int QUATRE = 6;
                public static final int CINQ = 7;
                public static final int SIX = 8;
                public static final int SEPT = 9;
                public static final int HUIT = 10;
            }

            public static class PAYMENT {
                public static final int EN_COMPTE = 1;
                public static final int AMERICAN_EXPRESS = 2;
                public static final int CB = 3;
                public static final int ESPECES = 21;
                public static final int A_BORD = 24;
                public static final int CB_IN_APP = 94;

                /**
                 * The method returns true only when the option's ID equals one of the six payment
                 * constants. A null ID returns false. Because of the short-circuit &&, the null
                 * check runs before any unboxing. Each comparison between the Integer and an int
                 * constant unboxes, so it compares by value. For example, an ID of 21 (ESPECES)
                 * gives true, and an ID of 22 (VEHICLE.BERLINE) gives false. A null value itself
                 * makes getId() throw NullPointerException.
                 */
                public static boolean speIsPayment(Spe.Value value) {
                    Integer id = value.getId();

                    return id != null && (id == EN_COMPTE || id == AMERICAN_EXPRESS || id == CB || id == ESPECES || id == A_BORD || id == CB_IN_APP);
                }
            }
        }
    }

    public static class TOKEN {

        /**
         * The stored token is null until assigned. The field shares its name with the enclosing
         * class, so it is reached as TOKEN.TOKEN.
         */
        public static Token TOKEN;
        /**
         * The string fields are request parameter names. The nested GRANT_TYPE class holds the
         * values sent for the grant_type parameter, and REFRESH has the same text as
         * REFRESH_TOKEN.
         */
        public static final String GRANT_TYPE ="grant_type";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String USR_NAME = "username";
        public static final String PWD = "password";
        public static final String CLIENT_SECRET = "client_secret";
        public static final String CLIENT_ID = "client_id";

        public static class GRANT_TYPE {
            public static final String REFRESH = "refresh_token";
            public static final String CLIENT = "client_credentials";
        }
    }

    public static class ARGS {
        public static final String ARG_TIME = "arg_time";
    }

    /**
     * These are action strings for broadcast intents. A receiver only matches a sender that uses
     * the exact same string.
     */
    public static class BROADCAST {
        //Permission
        public static final String REQUEST_ACCESS_LOCATION = "fr.alloangerstaxi.android.reqLoc";
        public static final String REQUEST_ACCOUNT_PERMISSION = "fr.alloangerstaxi.android.reqAccount";

        //Update UI
        public static final String UPDATE_COMING_TRIPS = "fr.alloangerstaxi.android.updateCTrips";
        public static final String UPDATE_DRAWER = "fr.alloangerstaxi.android.updateDrawer";

        //Destroy
        public static final String DESTROY_APP = "fr.alloangerstaxi.android.destroyApp";

        //Cards
        public static final String CARDS = "fr.alloangerstaxi.android.cards";
        public static final String RESULT_CHECK_CARD = "fr.alloangerstaxi.android.resultCheckCard";

    }

    public static class WEB {

        public static final String TITLE = "web_title";
        public static final String URL = "web_url";
    }

    /**
     * Each channel pairs an ID with a display name. The IDs are the stable identifiers, and the
     * names are the text users see.
     */
    public static class NOTIFICATION_CHANNEL {
        public static final String MAIN_ID = "main_app";
        public static final String MAIN_NAME = "Information Allexi";
        public static final String CURRENT_TRIP_CHANNEL_NAME = "Changement d'état course suivie";
        public static final String CURRENT_TRIP_CHANNEL_ID = "current_trip";
        public static final String OTHER_TRIP_CHANNEL_NAME = "Changement d'état autres courses";
        public static final String OTHER_TRIP_CHANNEL_ID = "other_trip";
    }

    /**
     * The AKOSCB_* keys match the AKOSCB request keys (alias, birthDate, nationality and so on),
     * with an akoscb_ prefix in snake case.
     */
    public static class SharedPreferencesVars {

        public static final String CURRENT_TRIP_SOUND = "current_trip_sound";
        public static final String CURRENT_TRIP_DURATION = "current_trip_duration";
        public static final String OTHER_TRIP_SOUND = "other_trip_sound";
        public static final String OTHER_TRIP_DURATION = "other_trip_duration";
        public static final String DISPLAY_CB_PRE_AUTO = "display_cb_pre_auto";
        public static final String AKOSCB_ALIAS = "akoscb_alias";
        public static final String AKOSCB_BIRTH_DATE = "akoscb_birth_date";
        public static final String AKOSCB_NATIONALITY = "akoscb_nationality";
        public static final String AKOSCB_TYPE = "akoscb_type";
        public static final String AKOSCB_ADDRESS_LINE_1 = "akoscb_address_line_1";
        public static final String AKOSCB_ADDRESS_LINE_2 = "akoscb_address_line_2";
        public static final String AKOSCB_ZIP = "akoscb_zip";
        public static final String AKOSCB_CITY = "akoscb_city";
        public static final String AKOSCB_COUNTRY = "akoscb_country";

    }

    public static class PLACES {

        /**
         * These parameter names are non-final Strings, so they can be reassigned by any code,
         * unlike most keys in this file.
         */
        public static class NEARBY_SEARCH {

            public static String LOCATION = "location";
            public static String RADIUS= "radius";
            public static String TYPE = "type";
            public static String KEYWORD = "keyword";
            public static String LANGUAGE = "language";
        }

        /**
         * An AutocompleteSessionToken from the Places SDK groups autocomplete requests into one
         * session. It is null until some code creates one.
         */
        public static AutocompleteSessionToken sessionToken;

        /**
         * The airport search uses a larger RADIUS (30000) and DISTANCE_TO_RELOAD (15) than TRAIN
         * (20000 and 10). Its position keys differ from TRAIN's, so each cache keeps its own last
         * position.
         */
        public static class AEROPORT {

            public static String LAST_SEARCH_RESULTS = "last_air_srch_res";
            public static String LAST_POS_LAT = "lst_pos_air_lat";
            public static String LAST_POS_LNG = "lst_pos_air_lng";
            public static int DISTANCE_TO_RELOAD = 15;
            public static int RADIUS = 30000;
            public static String TYPE = "airport";
        }

        public static class TRAIN {

            public static String LAST_SEARCH_RESULTS = "last_train_srch_res";
            public static String LAST_POS_LAT = "lst_pos_train_lat";
            public static String LAST_POS_LNG = "lst_pos_train_lng";
            public static int DISTANCE_TO_RELOAD = 10;
            public static int RADIUS = 20000;
            public static String TYPE = "train_station";
        }
    }

    public static class MY_LOCATION {

        /**
         * These keys differ in text from the AEROPORT and TRAIN position keys, so storing one
         * position does not overwrite another.
         */
        public static String LAST_POS_LAT = "lst_my_pos_lat";
        public static String LAST_POS_LNG = "lst_my_pos_train_lng";
    }

    public static class Intent {

        public static class ResultCode {

            /**
             * The value 3 differs from Android's RESULT_OK (-1), RESULT_CANCELED (0) and
             * RESULT_FIRST_USER (1), so it can be told apart from those results.
             */
            public static final int RESULT_ERROR = 3;

        }
    }
}
