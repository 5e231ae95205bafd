/*
 * Typed properties over the app's default SharedPreferences, each mapped to one key with its own
 * default. Setters write with apply, so getters see the change at once while it is saved to disk
 * in the background.
 */
package fr.calnofen.allexi.components

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class Prefs(context: Context) {
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Reads an empty string when no password is stored, so callers get a non-null value.
     */
    var loginPwd: String
        get() = "${prefs.getString("password", "")}"
        set(value) = prefs.edit().putString("password", value).apply()

    var loginReqEmail: String?
        get() = prefs.getString("reqEmail",null)
        set(value) = prefs.edit().putString("reqEmail", value).apply()

    var loginEmail: String?
    get() = prefs.getString("email", null)
    set(value) = prefs.edit().putString("email", value).apply()

    var ssoType: String?
        get() = prefs.getString("sso_type", null)
        set(value) = prefs.edit().putString("sso_type", value).apply()


    var accessLocation: Boolean
        get() = prefs.getBoolean("access_location", false)
        set(value) = prefs.edit().putBoolean("access_location", value).apply()

    /**
     * Defaults to true, unlike the other flags.
     */
    var notifications: Boolean
        get() = prefs.getBoolean("notifications", true)
        set(value) = prefs.edit().putBoolean("notifications", value).apply()

    /**
     * Reads -1 when the key was never written, and so does theme.
     */
    var calendar: Int
        get() = prefs.getInt("calendar_publish", -1)
        set(value) = prefs.edit().putInt("calendar_publish", value).apply()

    var theme: Int
        get() = prefs.getInt("theme", -1)
        set(value) = prefs.edit().putInt("theme", value).apply()

    var akosCbEnabled: Boolean
        get() = prefs.getBoolean("akosCbEnabled", false)
        set(value) = prefs.edit().putBoolean("akosCbEnabled", value).apply()

}
