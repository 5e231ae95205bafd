package fr.calnofen.allexi.utils

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Point
import android.graphics.Typeface
import android.hardware.display.DisplayManager
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.MediaStore
import android.text.Html
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.ListenerAddFromPos
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.main.prefs
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.volleyconstants.ErrorCodes

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.Scanner
import java.util.TimeZone

import kotlin.math.hypot
import kotlin.math.roundToInt

@Suppress("TooManyFunctions", "SpellCheckingInspection")
object Utils {

    private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    private const val COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION

    fun getParisTimeZone(): TimeZone {
        return TimeZone.getTimeZone("Europe/Paris")
    }

    fun getLoginEmail(): String? {
        // The stored request email takes precedence. Otherwise the old email is prefixed according
        // to ssoType.
        return prefs.loginReqEmail ?: getOldEmail()
    }

    private fun getOldEmail(): String? {
        val email: String? = prefs.loginEmail
        when (prefs.ssoType) {
            "0" -> return email
            "1" -> return "1_$email"
            "2" -> return "2_$email"
        }
        // Any ssoType other than "0", "1" or "2", including null, gives null.
        return null
    }

    fun getLangageIso639(): String {
        val currentLocale = Locale.getDefault()
        // This is the language code only, such as "fr", while getLangage returns the full locale,
        // such as "fr_FR".
        return currentLocale.language
    }

    fun getLangage(): String {
        val currentLocale = Locale.getDefault()
        return currentLocale.toString()
    }

    /**
     * Conversion d'une date timestamp en une date de type yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ
     * @param timestampClientDate Timestamp de la date en millisecondes
     * @return Renvoie une date de type yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ
     */
    fun getTimeISO8601(timestampClientDate: Long): String {
        val timeZone: TimeZone = getParisTimeZone()
        // ZZZZZ writes the offset with a colon, +01:00 or +02:00 depending on Paris daylight
        // saving.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault())
        isoFormat.timeZone = timeZone
        return isoFormat.format(Date(timestampClientDate))
    }

    fun getTime7DaysEarlier(): String? {
        var dateForRequest: String? = null
        try {
            val calendar = Calendar.getInstance()
            // Subtracting calendar days handles month and year boundaries. The device time zone is
            // used.
            calendar.add(Calendar.DATE, -7)
            val sdfForRequest = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateForRequest = sdfForRequest.format(calendar.time)
        } catch (ignored: Exception) {

        } // En cas d'échec on retourne null
        return dateForRequest
    }

    fun getTimeNow(): String? {
        var dateForRequest: String? = null
        try {
            val calendar = Calendar.getInstance()
            val sdfForRequest = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateForRequest = sdfForRequest.format(calendar.time)
        } catch (ignored: Exception) {

        } // En cas d'échec on retourne null
        return dateForRequest
    }

    /**
     * Permet d'obtenir l'heure courante de l'horloge du téléphone.
     * @return Renvoie l'heure courante de l'horloge du téléphone.
     */
    fun getCurrentTimestamp(): Long {
        return Date().time
    }

    /**
     * Retourne le sessionToken ou en crée un nouveau si c'est null
     * @return Renvoie un sessionToken
     */
    var sessionToken: AutocompleteSessionToken?
        get() {
        // The token is created lazily and shared through Variables.PLACES, so autocomplete
        // requests reuse it. Calling setSessionToken(null) makes the next call start a new
        // session.
        if (Variables.PLACES.sessionToken == null) {
            loge("Utils", "sessionToken = null, création d'un nouveau sessionToken")
            Variables.PLACES.sessionToken = AutocompleteSessionToken.newInstance()
        } else {
            loge("Utils", "Un sessionToken à été trouvé, récupération..")
        }

        return Variables.PLACES.sessionToken
    }
        set(value) {
        Variables.PLACES.sessionToken = value
    }

    /**
     * Cette méthode permet d'obtenir le nom de l'application.
     *
     * @param context Le contexte de l'application.
     * @return Renvoie le nom de l'application.
     */
    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the manifest label is a literal string instead of a resource.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString()
        else context.getString(stringId)
    }

    /**
     * Calcule un hash en md5 à partir d'une chaine de caractères.
     * @param input Chaine à hasher.
     * @return Renvoie un hash en md5 sous la forme d'une String.
     */
    fun md5(input: String): String {
        var check: String
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(input.toByteArray())
            val bytes = md.digest()
            // The signum 1 keeps the digest positive. toString(16) drops leading zeros, so a
            // digest starting with byte 0x0f prints 31 hex digits and the loop pads it back to 32.
            val bi = BigInteger(1, bytes)
            val sb = StringBuilder(bi.toString(16))
            while (sb.length < 32) {
                sb.insert(0, "0")
            }
            check = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            // An empty string is returned when the MD5 algorithm is unavailable, so callers get ""
            // instead of an exception.
            check = ""
            e.printStackTrace()
        }
        return check
    }

    /**
     * Fonction utilisée pour afficher du text html dans un textView.
     *
     * @param txt Text en format html.
     * @return Renvoie le format html en text.
     */
    fun toSpanned(txt: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY keeps the same block spacing as the pre-N fromHtml call.
            Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(txt)
        }
    }

    /**
     * Vérifie si la permission de localisation est accordée et la demande sinon.
     *
     * @param activity Activité utilisée pour demander la permission.
     * @return Renvoie true si la permission est déjà accordée.
     */
    fun hasLocationPermission(activity: Activity): Boolean {
        // Either fine or coarse location counts as granted. Only when both are missing are both
        // requested, with request code 1, and the answer arrives later in the activity's
        // permission callback.
        if ((ActivityCompat.checkSelfPermission(activity, FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            && (ActivityCompat.checkSelfPermission(activity, COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(activity, arrayOf(FINE_LOCATION, COARSE_LOCATION), 1)
            // This only ever clears the flag. Setting it back to true is left to whoever handles
            // the permission result.
            prefs.accessLocation = false
            return false
        }

        return true
    }

    /**
     * Lis la liste des pays encoder en base 64 et renvoie la liste décoder en String.
     * @return Renvoie la liste des pays décoder en un String.
     */
    @Throws(IOException::class)
    fun readEncodedJsonString(): String {
        // MainApplication.instance must already be set. Base64.DEFAULT accepts line breaks in the
        // resource, and malformed input throws IllegalArgumentException.
        val context: Context = MainApplication.instance!!
        return String(Base64.decode(
            context.resources.getString(R.string.countries_code),
            Base64.DEFAULT
        ), StandardCharsets.UTF_8)
    }

    /**
     * Cette fonction permet d'encoder en base 64 le String donné en entré.
     *
     * @param txt Un String
     * @return Renvoie le String encoder en base 64.
     */
    @Throws(UnsupportedEncodingException::class)
    fun encodeToBase64String(txt: String): String {
        val data = txt.toByteArray(StandardCharsets.UTF_8)
        // NO_WRAP leaves out line breaks, so the result is one unbroken line.
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    /**
     * Permet de décoder un String en byte[].
     * @param base64 Le String de caractère encoder en base 64.
     * @return Renvoie un tableau de byte décoder.
     */
    @Throws(UnsupportedEncodingException::class)
    fun decodeBase64ToByteArray(base64: String): ByteArray {
        return Base64.decode(base64, Base64.NO_WRAP)
    }

    /**
     * Permet de décoder un String en String.
     * @param base64 Le String de caractère encoder en base 64.
     * @return Renvoie le String décodé.
     */
    @Throws(UnsupportedEncodingException::class)
    fun decodeBase64ToString(base64: String): String {
        return String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8)
    }

    /**
     * Permet d'obtenir la taille de l'écran de l'appareil.
     *
     * @param context Un objet Activity utilisé pour obtenir la largeur et la hauteur de l'écran.
     * @return Un point contenant la widht et l'height de l'écran.
     */
    fun screenSize(context: Activity): Point {
        return currentWindowMetricsPointCompat(context.windowManager)
    }

    /**
     * Utiliser pour allumer l'écran de l'appareil.
     * @param context Le contexte de l'application.
     */
    fun wakeUpScreen(context: Activity) {
        val window = context.window
        // From O_MR1 the activity methods replace the deprecated window flags. Either path lets
        // the activity show over the lock screen and turn the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            context.setShowWhenLocked(true)
            context.setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            var on = false
            val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
            dm?.let {
                // Any display not in STATE_OFF, including doze, counts as on. The wake locks are
                // taken only when every display is off.
                for (display in dm.displays) {
                    if (display.state != Display.STATE_OFF) {
                        on = true
                    }
                }
            }
            // If we are in power save mode, screen will be in STATE_DOZE. Don't wake the device
            // in that case
            if (!on) {
                @Suppress("DEPRECATION")
                val wl_cpu =
                    pm?.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or
                            PowerManager.ON_AFTER_RELEASE or
                            PowerManager.FULL_WAKE_LOCK, "Utils")
                // Both locks use a 1000 ms timeout, so they release themselves and need no release
                // call.
                wl_cpu?.acquire(1000)
                @Suppress("DEPRECATION")
                val wl = pm?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "Utils")
                wl?.acquire(1000)
            }
        }
    }

    fun getColorFromName(color: String): Int {
        val colorCode = when (color) {
            "BEIGE" -> "#F5F5DC"
            "ORANGE" -> "#f39100"
            "ROUGE" -> "#e71837"
            "GRIS" -> "#808080"
            "BLANC" -> "#FFFFFF"
            "AZUR" -> "#F0FFFF"
            "NOIR" -> "#000000"
            "BLEU" -> "#0000FF"
            "BLEU AZUR" -> "#F0FFFF"
            "BLEU EAU" -> "#00FFFF"
            "BLEU MARINE" -> "#000080"
            "JAUNE" -> "#fce903"
            "VERT CITRON" -> "#9efd38"
            "FER" -> "#9fa3a2"
            "CAFE" -> "#462E01"
            "NOISETTE" -> "#955628"
            "GRENAT" -> "#6e0b14"
            "CUIVRE" -> "#b36700"
            "BLEU TURQUOISE" -> "#40E0D0"
            "JAUNE OLIVE" -> "#9ACD32"
            "BLEU CIEL" -> "#87CEEB"
            "CREME" -> "#FDF1B8"
            "ACAJOU" -> "#88421d"
            "BLEU NUIT" -> "#191970"
            "VERT" -> "#49b675"
            "VANILLE" -> "#f9e7bd"
            "ROSE" -> "#FFC0CB"
            "MAUVE" -> "#d473d4"
            "MARRON" -> "#582900"
            "ARGENT" -> "#c0c0c0"
            "VIOLET" -> "#EE82EE"
            "claire" -> "#F5F5F5"
            "sombre" -> "#696969"
            else -> "#FFFFFF"
        }

        // Unknown names fall back to white. The keys are case-sensitive, so "claire" and "sombre"
        // must stay lowercase.
        return Color.parseColor(colorCode)
    }

    fun getCardBrandFromStr(name: String): Int {
        // The name is uppercased before matching, so case does not matter. 0 means no logo.
        return when (name.uppercase(Locale.getDefault())) {
            // Visa
            "VISA" -> R.mipmap.visa_logo
            // Master Card
            "MASTERCARD" -> R.mipmap.master_card_logo
            else -> 0
        }
    }

    fun getStrCardBrandFromNumber(number: String): String? {
        return when {
            // Maestro is tested first and returns lowercase names, unlike
            // getAkosCbRequestCardType. An unknown number gives null.
            Regex("^(5018|5020|5038|6304|6759|6761|6763)[0-9]{8,15}$").matches(number) -> "maestro"
            // Visa
            Regex("^4[0-9]{6,}$").matches(number) -> "visa"
            Regex("^5[1-5][0-9]{5,}$").matches(number) -> "mastercard"
            else -> null
        }
    }

    fun getHeaderPassengerText(selectedPassengerCount: String?): String? {
        if (selectedPassengerCount == null) {
            return null
        }

        // Every run of non-digits is a separator, so "2 adultes, 1 enfant" yields 2 and 1 and
        // returns "2-1". A digit run too large for an Int makes hasNextInt false, and reading
        // stops there.
        val scanner: Scanner = java.util.Scanner(selectedPassengerCount).useDelimiter("[^\\d]+")
        val intList: MutableList<Int?> = mutableListOf()
        while (scanner.hasNextInt()) {
            intList.add(scanner.nextInt())
        }
        val sb = StringBuilder()
        if (intList.size >= 1) {
            for (i in intList) {
                sb.append(i)
                sb.append("-")
            }
            // This drops the trailing "-" that the loop adds after the last number.
            val res = sb.substring(0, sb.length - 1)
            return res
        }

        // Input with no digits at all gives "-", not an empty string.
        return "-"
    }

    fun getCardBrand(number: String): Int {
        return when {
            // Visa
            Regex("^4[0-9]{6,}$").matches(number) -> R.mipmap.visa_logo
            // Master Card
            Regex("^5[1-5][0-9]{5,}|222[1-9][0-9]{3,}|22[3-9][0-9]{4,}|2[3-6][0-9]{5,}|27[01][0-9]{4,}|2720[0-9]{3,}$")
                .matches(number) -> R.mipmap.master_card_logo
            else -> 0
        }
    }

    fun getAkosCbRequestCardType(number: String?): String? {
        if (number == null) {
            return null
        }
        return when {
            // Visa
            Regex("^4[0-9]{6,}$").matches(number) -> "VISA"
            // Master Card
            Regex("^5[1-5][0-9]{5,}|222[1-9][0-9]{3,}|22[3-9][0-9]{4,}|2[3-6][0-9]{5,}|27[01][0-9]{4,}|2720[0-9]{3,}$")
                .matches(number) -> "MASTERCARD"
            else -> null
        }
    }

    /**
     * Permet de cacher le clavier virtuelle.
     * @param activity Activité contenant l'editText
     */
    fun hideSoftKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        // Verify if the soft keyboard is open
        if (inputMethodManager != null && inputMethodManager.isActive && activity.currentFocus != null) {
            // A focused view is required because its window token is needed. Without one, nothing
            // happens.
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Permet d'afficher le clavier virtuelle.
     * @param activity Activité contenant l'editText
     */
    fun showSoftKeyboard(textView: CreditCardEditText, activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        // Verify if the soft keyboard is open
        if (inputMethodManager != null && inputMethodManager.isActive && activity.currentFocus != null) {
            // This acts only while some view in the activity has focus.
            inputMethodManager.showSoftInput(textView, 0)
        }
    }

    fun getPassengerSpeFromId(id: Int): Spe.Value? {
        // This returns the first entry whose id matches. Entries with a null id are skipped, and
        // null means no match.
        for (spe in Variables.SPE.PASSENGERS_MAP) {
            if (spe.id != null && spe.id == id) {
                return spe
            }
        }
        return null
    }

    fun getVehicleSpeFromId(id: Int): Spe.Value? {
        for (spe in Variables.SPE.VEHICLE_MAP) {
            if (spe.id != null && spe.id == id) {
                return spe
            }
        }
        return null
    }

    fun getPaymentSpeFromId(id: Int): Spe.Value? {
        for (spe in Variables.SPE.PAYMENT_MAP) {
            if (spe.id != null && spe.id == id) {
                return spe
            }
        }
        return null
    }

    fun getInitialPaymentSpeFromId(id: Int): Spe.Value? {
        for (spe in Variables.SPE.INITIAL_PAYMENT_MAP) {
            if (spe.id != null && spe.id == id) {
                return spe
            }
        }
        return null
    }

    fun getImgPaymentFromPaymentMethod(paymentMethod: Int?): Int {
        return when (paymentMethod) {
            // -1 means no icon. Codes 21 and 24 share the same icon.
            null -> -1
            // ARDOISE
            Variables.SPE.ID.PAYMENT.EN_COMPTE -> R.drawable.ic_en_compte
            Variables.SPE.ID.PAYMENT.CB -> R.drawable.ic_credit_card_24dp
            Variables.SPE.ID.PAYMENT.ESPECES -> R.drawable.ic_local_atm_black_24px
            Variables.SPE.ID.PAYMENT.A_BORD -> R.drawable.ic_local_atm_black_24px
            // CREDIT CARD
            Variables.SPE.ID.PAYMENT.CB_IN_APP -> R.drawable.ic_credit_card_24dp
            else -> -1
        }
    }

    /**
     * A null id, an id missing from PAYMENT_MAP and any matching id other than 94 or the deferred
     * option all give 24.
     */
    fun getPaymentMethodFromId(id: Int?): Int {
        if (id == null)
            return Variables.SPE.ID.PAYMENT.A_BORD

        for (spe in Variables.SPE.PAYMENT_MAP) {
            if (spe.id != null && spe.id == id) {
                logw("Utils", "Spe payment = " + spe.id!!)
                // Only a PAYMENT_MAP entry whose id equals deferredOption maps to 1. If
                // deferredOption is not a number, defer is null and only 94 or 24 can be returned.
                val defer = try {
                    Integer.parseInt(Variables.SPE.deferredOption)
                } catch (e: NumberFormatException) {
                    loge("Utils", "Impossible de convertir la deferredOption en int")
                    null
                }

                // CB
                if (spe.id != null && spe.id == Variables.SPE.ID.PAYMENT.CB_IN_APP) {
                    return Variables.SPE.ID.PAYMENT.CB_IN_APP
                }
                else {
                    // PAY METHOD : DEFERRED PAYMENT
                    if (defer != null && spe.id == defer) {
                        return Variables.SPE.ID.PAYMENT.EN_COMPTE
                    }
                }
                return Variables.SPE.ID.PAYMENT.A_BORD
            }
        }

        /* PAY METHOD : DEFAULT */
        return Variables.SPE.ID.PAYMENT.A_BORD
    }

    fun getAutreSpeFromId(id: Int): Spe.Value? {
        for (spe in Variables.SPE.CONTRAINT_MAP) {
            if (spe.id != null && spe.id == id) {
                return spe
            }
        }
        return null
    }

    /**
     * Permet d'obtenir le type de véhicule à partir de l'identifiant.
     * @param id Identifiant du type de véhicule
     * @return Renvoie le type de véhicule
     */
    fun getVehicleIconFromId(id: Int?): Int {
        // Ids 23 and 4 share the PMR icon, and -1 means no icon.
        return when (id) {
            Variables.SPE.ID.VEHICLE.BREAK -> R.drawable.ic_type_break
            Variables.SPE.ID.VEHICLE.BERLINE -> R.drawable.ic_type_berline
            Variables.SPE.ID.VEHICLE.VAN -> R.drawable.ic_type_pmr
            Variables.SPE.ID.VEHICLE.PMR -> R.drawable.ic_type_pmr
            Variables.SPE.ID.VEHICLE.MONOSPACE -> R.drawable.ic_type_mono
            else -> -1
        }
    }

    /**
     * The keys are case-sensitive ("animaux" and "Pets" are separate entries). null or unknown
     * values give -1.
     */
    fun getConstraintIcon(value: String?): Int {
        if (value == null) {
            return -1
        }
        return when (value) {
            "AR1H" -> R.drawable.ic_clock_fast
            "aero" -> R.drawable.ic_local_airport
            "RMQ" -> R.drawable.ic_truck_trailer
            "animaux" -> R.drawable.ic_pets
            "cb" -> R.drawable.ic_credit_card
            "clim" -> R.drawable.ic_air_conditioner
            "credit_card" -> R.drawable.ic_credit_card
            "med" -> R.drawable.ic_local_hospital
            "smoking" -> R.drawable.ic_smoking
            "smoke_free" -> R.drawable.ic_smoke_free
            "delivery" -> R.drawable.ic_mailbox
            "group" -> R.drawable.ic_group_add
            "Pets" -> R.drawable.ic_pets
            "aMEX" -> R.drawable.ic_amex
            "disabled" -> R.drawable.ic_accessible
            "young" -> R.drawable.ic_child_care
            else -> -1
        }
    }

    fun setImageConstraint(
        context: Context,
        img: Int,
        color: Int,
        click: View.OnClickListener?,
    ): View {
        val imageView = ImageView(context).apply {
            setImageResource(img)
            // color is a color resource id resolved through ContextCompat, not a color int.
            // SRC_ATOP tints only the opaque pixels.
            setColorFilter(
                ContextCompat.getColor(context, color),
                android.graphics.PorterDuff.Mode.SRC_ATOP)
            if (click != null) {
                setOnClickListener(click)
            }
        }
        return imageView
    }

    fun setTextConstraint(
        context: Context,
        str: String?,
        color: Int,
        click: View.OnClickListener?,
    ): View {
        val textView = TextView(context).apply {
            text = str
            // set the width of the item to 110dp
            val width = convertDpToPixel(110, context)
            // The fixed 110 dp width gives the text a bound for autosizing, which then picks a
            // size from 8 to 14 dp in 1 dp steps.
            setWidth(width)
            // set max of 3 lines
            maxLines = 3
            gravity = Gravity.CENTER
            setTypeface(null, Typeface.BOLD)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                8,
                14,
                1,
                TypedValue.COMPLEX_UNIT_DIP)
            setTextColor(ContextCompat.getColor(context, color))
            if (click != null) {
                setOnClickListener(click)
            }
        }
        return textView
    }

    /**
     * This function calculates the number of columns in the layout in order to the item to fit as many
     * times as possible in one row by taking the screen resolution and the width of the items in consideration.
     * Calcule le nombre de colones nécessaires pour que les items puisse tenir le plus de fois possible
     * dans une ligne en prenant en compte la résolution de l'écran et la largeur des items.
     * @param context : Context of the layout the option view will be displayed on.
     * @param itemWidth : width of an item.
     * @return return Int : number of column the layout should have.
     */
    fun calculateNbOfColumns(context: Context, itemWidth: Int): Int {
        val displayMetrics =
            context.resources.displayMetrics
        // widthPixels / density is the screen width in dp, and itemWidth is expected in dp. For
        // example, 1080 px at density 3 is 360 dp, and 360 / 110 = 3.27, which rounds to 3. An
        // item more than twice the screen width gives 0.
        return (displayMetrics.widthPixels / displayMetrics.density / itemWidth).roundToInt()
    }

    /**
     * Renvoie le String du message d'erreur
     * @param context Le contexte de l'application
     * @param error Code de l'erreur
     * @return Le String du message d'erreur
     */
    fun errorMessage(context: Context?, error: Int): String? {
        if (context == null) return null
        // Codes not listed give null, and 19–21 share one message.
        return when (error) {
            ErrorCodes.DATABASE_CONNECTION -> context.getString(R.string.database_connection)
            ErrorCodes.TAXI_PARAMETERS -> context.getString(R.string.taxi_parameters)
            ErrorCodes.COMPANY_NOT_FOUND -> context.getString(R.string.company_not_found)
            ErrorCodes.COMPANY_DISABLED -> context.getString(R.string.company_disabled)
            ErrorCodes.TAXI_DATABASE_CONNECTION -> context.getString(R.string.error_database_connection)
            ErrorCodes.NEW_USER_CREATION -> context.getString(R.string.new_user_creation)
            ErrorCodes.ALREADY_EXIST -> context.getString(R.string.already_exist)
            ErrorCodes.EMAIL_USED_BY_ANOTHER_ACCOUNT -> context.getString(R.string.email_used_by_another_account)
            ErrorCodes.PHONE_NUMBER_BLACKLISTED -> context.getString(R.string.phone_number_blacklisted)
            ErrorCodes.SMS_NOT_SENT -> context.getString(R.string.sms_not_sent)
            ErrorCodes.SELECT_USER_ERROR -> context.getString(R.string.select_user_error)
            ErrorCodes.USER_DOESNT_EXIST -> context.getString(R.string.user_doesnt_exist)
            ErrorCodes.PASSWORD_DOESNT_MATCH -> context.getString(R.string.password_doesnt_match)
            ErrorCodes.USER_ACCOUNT_IS_DISABLED -> context.getString(R.string.user_account_is_disabled)
            ErrorCodes.ACCOUNT_NOT_ACTIVATED -> context.getString(R.string.account_not_activated)
            ErrorCodes.MANDATORY_PARAMETER -> context.getString(R.string.mandatory_parameter)
            ErrorCodes.TOKEN_FACEBOOK -> context.getString(R.string.update_account_error)
            ErrorCodes.TOKEN_GOOGLE -> context.getString(R.string.update_account_error)
            ErrorCodes.UPDATE_ACCOUNT_ERROR -> context.getString(R.string.update_account_error)
            ErrorCodes.DELETE_ACCOUNT_ERROR -> context.getString(R.string.delete_account_error)
            ErrorCodes.RESERVATION_CREATION_ERROR_2 -> context.getString(R.string.reservation_creation_error_2)
            ErrorCodes.ACCOUNT_ACTIVATION_ERROR -> context.getString(R.string.account_activation_error)
            ErrorCodes.ACTIVATION_CODE_MISMATCH -> context.getString(R.string.activation_code_mismatch)
            ErrorCodes.CANT_FIND_USER_ACCOUNT -> context.getString(R.string.cant_find_user_account)
            ErrorCodes.ACTIVATION_SENDING_REACHED_MAXIMUM -> context.getString(R.string.activation_sending_reached_maximum)
            ErrorCodes.LOGIN_ERROR -> context.getString(R.string.login_error)

            ErrorCodes.HOURS_OF_OPERATIONS_UNDEFINED -> context.getString(R.string.hours_of_operations_undefined)
            ErrorCodes.HOURS_OF_OPERATIONS_ERROR -> context.getString(R.string.hours_of_operations_error)
            ErrorCodes.ERROR_READING_GOOGLE_API_KEY -> context.getString(R.string.error_reading_google_api_key)
            ErrorCodes.CONSTRAINTS_READING_ERROR -> context.getString(R.string.constraints_reading_error)
            ErrorCodes.ERROR_READING_STATION_LIST -> context.getString(R.string.error_reading_station_list)
            ErrorCodes.FAVORITE_CREATION_ERROR -> context.getString(R.string.favorite_creation_error)
            ErrorCodes.FAVORITE_DELETION_ERROR -> context.getString(R.string.favorite_deletion_error)
            ErrorCodes.FAVORITES_READING_ERROR -> context.getString(R.string.favorites_reading_error)

            ErrorCodes.CANT_RECIEVE_COMPANY -> context.getString(R.string.company_recieve)
            ErrorCodes.CANT_RECIEVE_SECTOR -> context.getString(R.string.sector_recieve)

            ErrorCodes.ERROR_CANCELING_BOOKING -> context.getString(R.string.reservation_deletion_error)

            ErrorCodes.ERROR_DESTINATION_ZONE -> context.getString(R.string.dest_zone_error)
            ErrorCodes.ERROR_DESTINATION -> context.getString(R.string.dest_error)
            else -> null
        }
    }

    /**
     * Cette fonction permet de convertir une mesure décimal en une mesure pixel.
     *
     * @param deviceIndependantPixel valeur décimal à convertir
     * @param context                le context de l'application
     * @return valeur de la mesure convertit en pixel
     */
    fun convertDpToPixel(deviceIndependantPixel: Int, context: Context): Int {
        // densityDpi / 160 is the dp scale, so 110 dp at 480 dpi gives 330 px. The fractional part
        // is truncated.
        return (deviceIndependantPixel * (context.resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    /**
     * Cette fonction permet de faire apparaitre une View de manière animé.
     *
     * @param v View à apparaitre
     */
    fun revealView(v: View?) {
        if (v == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = v.width / 2
            val cy = v.height
            // The circle is centred on the bottom middle of the view. The radius is the distance
            // to the top corners. For example, a 200×100 view gives centre (100, 100) and radius
            // ≈141.4.
            val finalRadius: Float = hypot(cx.toDouble(), cy.toDouble()).toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0f, finalRadius)
            // The view is made visible before the animation starts, so the growing circle is seen
            // from radius 0.
            v.visibility = View.VISIBLE
            anim.start()
        } else {
            v.visibility = View.VISIBLE
        }
    }

    /**
     * Cette fonction permet de faire disparaitre une View de manière animé.
     *
     * @param v View à disparaitre
     */
    fun unrevealView(v: View?) {
        if (v == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = v.width / 2
            val cy = v.height
            val initialRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, initialRadius, 0f)
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The view becomes INVISIBLE only once the shrink ends, and it keeps its
                    // layout space.
                    v.visibility = View.INVISIBLE
                }
            })
            anim.start()
        } else {
            v.visibility = View.INVISIBLE
        }
    }

    /**
     * Cette fonction permet de réaliser une animation de 'shake'.
     *
     * @return Return une nouvelle animation TranslateAnimation
     */
    fun shakeError(): TranslateAnimation {
        // This moves up to 9 px on x. CycleInterpolator(2) makes two back-and-forth swings over
        // the 400 ms. The caller must start the animation.
        val shake = TranslateAnimation(0F, 9F, 0F, 0F)
        shake.duration = 400
        shake.interpolator = CycleInterpolator(2F)
        return shake
    }

    fun convertMillisToHours(millis: Long?): Double {
        // This divides by 1000 × 60 × 60, so 5 400 000 ms gives 1.5. A null argument throws
        // because of !!.
        return millis!!.toDouble() * ((1 / 1e3) * (1 / 60.0) * (1 / 60.0))
    }

    fun strDateToTimestamp(strDate: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        sdf.timeZone = getParisTimeZone()

        var timestamp: Long = 0
        try {
            // The input is read as Paris time. A parse failure or a null result gives 0.
            timestamp = sdf.parse(strDate)?.time ?: 0
        } catch (ex: ParseException) {
            loge("Utils", "Impossible de convertir la date en timestamp")
        }
        return timestamp
    }

    /**
     * Renvoie une date sous la forme d'un String au format défini par R.string.str_date
     * @param time un timestamp en millisecondes
     * @return une date sous la forme d'un String au format défini par R.string.str_date
     */
    fun timeToStrDate(time: Long?): String {
        if (time == null) {
            return "Date indisponible"
        }
        var dateStr = "Date indisponible"
        try {
            // A null MainApplication.instance or a bad pattern in R.string.str_date is caught, and
            // "Date indisponible" is returned.
            val strDateFormat: String =
                MainApplication.instance!!.getString(R.string.str_date)
            val sdf = SimpleDateFormat(strDateFormat, Locale.getDefault())
            sdf.timeZone = getParisTimeZone()
            dateStr = sdf.format(time)
        } catch (ex: Exception) {
            loge("Utils", "Erreur conversion calendarToStrDate : " + ex.message)
        }
        return dateStr
    }

    fun strDateToRealStrDate(strDate: String): String {
        var dateStr = "Date indisponible"

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        sdf.timeZone = getParisTimeZone()
        var date: Date?
        try {
            date = sdf.parse(strDate)
        } catch (ex: ParseException) {
            loge("Utils", "Impossible de convertir la date en string")
            // An unparsable input returns "Date indisponible" without trying the second format.
            return dateStr
        }

        try {
            val strDateFormat: String =
                MainApplication.instance!!.getString(R.string.real_str_date)
            val sdf = SimpleDateFormat(strDateFormat, Locale.getDefault())
            sdf.timeZone = getParisTimeZone()
            dateStr = sdf.format(date!!)
        } catch (ignored: Exception) {
        }

        return dateStr
    }

    /**
     * Renvoie une date sous la forme d'un String au format suivi : ( dd LLLL yyyy )
     * @param date un Calendar normalement au format : ( yyyy-MM-dd'T'HH:mm:ss' )
     * @return une date sous la forme d'un String au format suivi : ( dd THE_MONTH yyyy )
     */
    fun calendarToRealStrDate(date: Calendar): String {
        var dateStr = ""
        try {
            val sdf = SimpleDateFormat("dd LLLL yyyy", Locale.getDefault())
            sdf.timeZone = getParisTimeZone()

            dateStr = sdf.format(date.time)
        } catch (ex: Exception) {
            loge("Utils", "Erreur conversion calendarToRealStrDate : " + ex.message)
        }

        return dateStr
    }

    /**
     * Renvoie une date sour la forme d'un String au format suivi : ( MM/yy )
     * Se servir pour afficher la date d'expiration d'une carte de crédit.
     * @param longDate une date en Long
     * @return une date sour la forme d'un String au format suivi : ( MM/yy )
     */
    fun longToCbExpStrDate(longDate: Long?): String {
        if (longDate == null) return ""

        var dateStr = ""
        try {
            val calendar = GregorianCalendar()
            calendar.setTimeInMillis(longDate)

            val sdf = SimpleDateFormat("MM/yy", Locale.getDefault())
            sdf.timeZone = getParisTimeZone()
            dateStr = sdf.format(calendar.time)
        } catch (ex: Exception) {
            loge("Utils", "Erreur conversion calendarToCbExpStrDate : " + ex.message)
        }

        return dateStr
    }

    fun calendarToAkosCBRequest(date: Calendar): String {
        var str = ""

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            sdf.timeZone = getParisTimeZone()
            str = sdf.format(date.time)
        } catch (ex: Exception) {
            loge("Utils", "calendarToAkosCBRequest() ERREUR : " + ex.message)
        }

        return str
    }

    fun timeToAkosCBRequest(time: Long?): String {
        var str = ""

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            sdf.timeZone = getParisTimeZone()
            // format accepts the Long as milliseconds. A null time throws
            // IllegalArgumentException, which is caught, and "" is returned.
            str = sdf.format(time)
        } catch (ex: Exception) {
            loge("Utils", "calendarToAkosCBRequest() ERREUR : " + ex.message)
        }

        return str
    }

    fun timeMillisToStrDate(time: Long?): String? {
        if (time == null) {
            return null
        }

        try {
            val date = Date(time)
            // Unlike the Paris-pinned formatters, this one uses the device time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return sdf.format(date)
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * Va renvoyer un string formaté de la manière attendu par l'API booking.read.
     * Un timestamp au format : "yyyy-MM-dd HH:mm"
     * @param time en millisecondes
     */
    fun timeToBookingReadFormat(time: Long?): String? {
        if (time == null) {
            return null
        }

        try {
            val date = Date(time)
            // This uses the device time zone, not Paris.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val stringTime = sdf.format(date)
            logw("Utils", "timeToBookingReadFormat : $stringTime")
            return stringTime
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * Va renvoyer un string formaté de la manière suivi : "HH:mm:ss"
     * @param time en millisecondes
     */
    fun getFormattedTime(time: Long): String {
        val date = Date()
        date.time = time

        // This uses the device time zone, not Paris.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return sdf.format(date)
    }

    fun getDay(time: Long): Int {
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(time)

        loge("Utils", "getDay = " + timeMillisToStrDate(cal.time.time))
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the device time zone.
        // This is the numbering isAllowedDay expects.
        return cal.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Test si l'heur actuelle est entre le temps de début et le temps de fin
     */
    @Throws(ParseException::class)
    fun isTimeBetweenTwoTime(startTime: String?, endTime: String?, currentTime: String): Boolean {
        logd("Utils", "Start date = $startTime - current = $currentTime - end date = $endTime")

        var valid = false
        // Every value must be a zero-padded 24-hour "HH:mm:ss". That is why the string comparison
        // of endTime and startTime further down orders them the same way as the times themselves.
        // Any null or malformed argument returns false before parsing.
        val regex = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$".toRegex()

        // Start Time
        if (startTime == null || !regex.matches(startTime))
            return valid
        // End Time
        if (endTime == null || !regex.matches(endTime))
            return valid
        // Current Time
        if (!regex.matches(currentTime))
            return valid

        // Calendar
        val date1 = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(startTime)
        val calendar1: Calendar = Calendar.getInstance()
        calendar1.time = date1!!

        val date2 = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(currentTime)
        val calendar2: Calendar = Calendar.getInstance()
        calendar2.time = date2!!

        val date3 = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(endTime)
        val calendar3: Calendar = Calendar.getInstance()
        calendar3.time = date3!!

        // Inversion : une plage à cheval sur minuit finit le lendemain, comme l'heure courante
        // quand elle précède le début (02:00 dans 22:00-06:00)
        if (endTime.compareTo(startTime) < 0) {
            calendar3.add(Calendar.DATE, 1)
            if (currentTime.compareTo(startTime) < 0) calendar2.add(Calendar.DATE, 1)
        }

        // Test
        val x: Date = calendar2.time
        // The start is inclusive and the end is exclusive, so a current time equal to endTime
        // returns false.
        if ((x.after(calendar1.time) || x.compareTo(calendar1.time) == 0)
            && x.before(calendar3.time))
            return true

        return valid
    }

    /**
     * Test si l'heur actuelle est entre le temps de début et le temps de fin
     */
    fun isTimestampBetweenTwoTimestamp(startTime: Long?, endTime: Long?, currentTime: Long?): Boolean {
        logd("Utils", "Start date = " + getFormattedDate(startTime) + " - current = " + getFormattedDate(currentTime) + " - end date = " + getFormattedDate(endTime))
        var valid = false

        // Start Time
        if (startTime == null)
            return valid
        // End Time
        if (endTime == null)
            return valid
        // Current Time
        if (currentTime == null)
            return valid

        // Calendar
        val date1 = Date(startTime)
        val calendar1: Calendar = Calendar.getInstance()
        calendar1.time = date1

        val date2 = Date(currentTime)
        val calendar2: Calendar = Calendar.getInstance()
        calendar2.time = date2

        val date3 = Date(endTime)
        val calendar3: Calendar = Calendar.getInstance()
        calendar3.time = date3

        // Test
        val x: Date = calendar2.time
        if ((x.after(calendar1.time) || x.compareTo(calendar1.time) == 0)
            && x.before(calendar3.time))
            return true

        return valid
    }

    fun getFormattedDate(time: Long?): String? {
        if (time == null) {
            return null
        }
        val date = Date()
        date.time = time

        // This uses the device time zone, not Paris.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Indique si le jour de la semaine (Calendar.DAY_OF_WEEK) fait partie des jours autorisés.
     */
    fun isAllowedDay(allowedDays: Int?, dayOfWeek: Int): Boolean {
        // Only the codes 1–6 and 15 are known. A null or any other code allows no day.
        return when (allowedDays) {
            null -> false
            // Sunday
            1 -> when (dayOfWeek) {
                1 -> true
                else -> false
            }
            // Saturday
            2 -> when (dayOfWeek) {
                7 -> true
                else -> false
            }
            // Weekend
            3 -> when (dayOfWeek) {
                1, 7 -> true
                else -> false
            }
            // From Monday to Friday
            4 -> when (dayOfWeek) {
                in 2..6 -> true
                else -> false
            }
            // From Sunday to Friday
            5 -> when (dayOfWeek) {
                in 1..6 -> true
                else -> false
            }
            // From Monday to Saturday
            6 -> when (dayOfWeek) {
                in 2..7 -> true
                else -> false
            }
            // Every day
            15 -> true
            else -> false
        }
    }

    fun makeLinks(view: TextView, links: Map<String, View.OnClickListener>?) {
        val spannableString = SpannableString(view.text)
        // With null links the view is left untouched.
        if (links == null) {
            return
        }
        for ((key, value) in links) {
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Code à exécuter quand le lien est touché
                    Selection.setSelection((view.text as Spannable), 0)
                    view.invalidate()
                    value.onClick(view)
                }
            }
            // Only the first occurrence of each key becomes a link, and keys that do not appear in
            // the text are skipped.
            val startIndexOfLink = view.text.toString().indexOf(key)
            if (startIndexOfLink >= 0) {
                spannableString.setSpan(clickableSpan,
                    startIndexOfLink,
                    startIndexOfLink + key.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // ClickableSpan receives taps only when LinkMovementMethod is set.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    fun startOtherApp(context: Activity, packageName: String) {
        val alertDialogBuilder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogMaterialTheme))
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle(context.getString(R.string.title_info))
        alertDialogBuilder.setMessage(context.getString(R.string.desc_unauthorized))
        alertDialogBuilder.setPositiveButton(
            context.getString(R.string.okay)
        ) { dialog, _ ->
            dialog.dismiss()
            var launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent == null) {
                launchIntent = Intent(Intent.ACTION_VIEW)
                launchIntent.data = Uri.parse("market://details?id=$packageName")
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
            // Both buttons send the destroyApp broadcast. The dialog cannot be cancelled, so the
            // user must pick one.
            context.sendBroadcast(Intent("fr.alloangerstaxi.android.destroyApp"))
        }
        alertDialogBuilder.setNegativeButton(context.getString(R.string.exit)) { _, _ ->
            context.sendBroadcast(Intent("fr.alloangerstaxi.android.destroyApp"))
        }
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * This method will give a textual representation of the address based on the latitude/longitude.
     * Cette méthode va retourner une représentation d'un addresse en format textuel à partir de la latitude et de la longitude.
     * @param context : Context of the application.
     * @param latitude : latitude from the address.
     * @param longitude : longitude from the address.
     * @return PlaceModel pm : A place in the form of a placeModel.
     */
    fun getAddressFromLatLng(context: Context?, latitude: Double?, longitude: Double?): PlaceModel? {
        val geocoder: Geocoder = Geocoder(context!!, Locale.getDefault())
        val pm = PlaceModel()
        val address: Address
        try {
            // A null context, latitude or longitude throws before any lookup because of the !!
            // operators. An IOException returns null, and no result returns an empty PlaceModel.
            val addresses = geocoder.getFromLocation(latitude!!, longitude!!, 1)
            if (addresses != null && addresses.isNotEmpty()) {
                address = addresses[0]

                if (pm.street == null) {
                    pm.street = if (address.thoroughfare != null) {
                        address.thoroughfare
                    } else {
                        val addressFragments: MutableList<String?> = ArrayList()
                        // Fetch the address lines using getAddressLine,
                        // join them, and send them to the UI.
                        for (i in 0..address.maxAddressLineIndex) {
                            addressFragments.add(address.getAddressLine(i))
                        }
                        // When there is no thoroughfare, the street becomes all address lines
                        // joined with the system line separator.
                        TextUtils.join(System.getProperty("line.separator")!!, addressFragments)
                    }
                }
                // The city is taken from locality, then subLocality, then the first non-empty
                // locality found among the results.
                if (address.locality != null) {
                    pm.city = address.locality
                } else if (address.subLocality != null) {
                    pm.city = address.subLocality
                } else {
                    pm.city = getCityFromAddresses(addresses)
                }

                if (address.subThoroughfare != null && "" != address.subThoroughfare) {
                    pm.number = address.subThoroughfare
                }
                if (address.postalCode != null) {
                    pm.zipCode = address.postalCode
                }
            }

            return pm
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        return null
    }

    fun getAddressFromPlace(
        context: Context?,
        placeModel: PlaceModel,
        listener: ListenerAddFromPos,
    ) {
        // Geocoder.getFromLocation blocks, so it runs in doInBackground. Up to 5 results are
        // requested so that getCityFromAddresses can take a locality from another result when the
        // first has none.
        object : CoroutinesAsyncTask<PlaceModel?, Void?, List<Address?>?>("getAddressFromPlace") {

            override fun doInBackground(vararg params: PlaceModel?): List<Address?>? {
                if (context == null)
                    return null
                // This is the same object as the outer placeModel, because execute is given it, so
                // onPostExecute writes into the caller's model.
                val placeModel = params[0] ?: return null

                val geocoder: Geocoder = Geocoder(context, Locale.getDefault())

                return try {
                    geocoder.getFromLocation(placeModel.latitude!!, placeModel.longitude!!, 5)
                } catch (ex: IOException) {
                    loge(
                        TAG,
                        "impossible de récupérer l'adresse a partir des coordonnées, erreur = " + ex.message)
                    null
                }
            }

            override fun onPostExecute(result: List<Address?>?) {
                logd(TAG, "getAddressFromPlace - result = $result")
                if (result != null && result.isNotEmpty()) {
                    val address = result[0]!!
                    //Street
                    if (address.thoroughfare != null) {
                        placeModel.street = address.thoroughfare
                    } else {
                        val addressFragments: MutableList<String?> = ArrayList()
                        // Fetch the address lines using getAddressLine,
                        // join them, and send them to the UI.
                        for (i in 0..address.maxAddressLineIndex) {
                            addressFragments.add(address.getAddressLine(i))
                        }
                        val street: String = TextUtils.join(System.getProperty("line.separator")!!,
                            addressFragments)

                        placeModel.street = street
                    }

                    //City
                    if (address.locality != null) {
                        placeModel.city = address.locality
                    } else if (address.subLocality != null) {
                        placeModel.city = address.subLocality
                    } else {
                        placeModel.city = getCityFromAddresses(result)
                    }

                    //Number
                    if (address.subThoroughfare != null && "" != address.subThoroughfare) {
                        placeModel.number = address.subThoroughfare
                    }

                    //Zipcode
                    if (address.postalCode != null) {
                        placeModel.zipCode = address.postalCode
                    }

                    //Country
                    if (address.countryName != null) {
                        placeModel.countryName = address.countryName
                    }
                }

                // The listener is always called with the same placeModel instance, which has been
                // updated in place. If there is no context, an IOException or no result, it comes
                // back unchanged.
                listener.onResult(placeModel)

            }
        }.execute(placeModel)
    }

    /**
     * This function returns the city name in String format from a list of addresses.
     * @param addresses a list of address.
     * @return a city name.
     */
    private fun getCityFromAddresses(addresses: List<Address?>?): String? {
        // The first result with a non-empty locality wins. A null or empty list gives null.
        return if (addresses != null && addresses.isNotEmpty()) {
            for (a in addresses) {
                if (a?.locality != null && a.locality.isNotEmpty()) {
                    return a.locality
                }
            }
            null
        } else {
            null
        }
    }

    @SuppressLint("NewApi")
    fun decodeBitmap(contentResolver: ContentResolver, contentURI: Uri): Bitmap {
        val bitmap: Bitmap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source =
                ImageDecoder.createSource(contentResolver, contentURI)
            // From P the bitmap comes from ImageDecoder, and the result is immutable.
            bitmap = ImageDecoder.decodeBitmap(source)
        } else {
            @Suppress("DEPRECATION")
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
        }
        return bitmap
    }

    /** UTILS ****************************************************************/

    fun setIsCommandFragment(newState: Boolean) {
        // This is a global flag shared through Variables.
        Variables.IS_COMMAND_FRAGMENT = newState
        logd("Utils", "IS_COMMAND_FRAGMENT = ${Variables.IS_COMMAND_FRAGMENT}")
    }

    /** LOGS ****************************************************************/

    fun logd(tag: String, message: String) {
        // Journalisation désactivée
    }

    /**
     * The logging functions do nothing, but their arguments are still evaluated, including any
     * calls inside them.
     */
    fun loge(tag: String, message: String) {
        // Journalisation désactivée
    }

    fun logi(tag: String, message: String) {
        // Journalisation désactivée
    }

    fun logw(tag: String, message: String) {
        // Journalisation désactivée
    }
}
