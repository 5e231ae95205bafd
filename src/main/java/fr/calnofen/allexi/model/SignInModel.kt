/*
 * Gathers the user's identity fields for log-in or sign-up and builds the JSON body from them.
 * That body leaves the secret out.
 */
package fr.calnofen.allexi.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Identity of the user at log-in or sign-up. ssoType is "0" e-mail, "1" Facebook, "2" Google;
 * ssoToken is the password or the token of the SSO.
 */
class SignInModel {
    var firstname: String? = null
    var lastname: String? = null
    var mobile: String? = null
    var country: String? = null
    var email: String? = null
    var ssoType: String? = null
    var ssoToken: String? = null
    var language: String? = null

    /**
     * The token is left out, so the result can be logged.
     */
    @Throws(JSONException::class)
    fun toJsonRequest(): JSONObject {
        // Null fields are dropped by JSONObject.put, so an unset value sends no key. ssoToken is
        // never written here, whatever its value.
        val json = JSONObject()
        json.put("firstname", firstname)
        json.put("lastname", lastname)
        json.put("mobile", mobile)
        json.put("country", country)
        json.put("email", email)
        json.put("ssoType", ssoType)
        json.put("language", language)
        return json
    }
}
