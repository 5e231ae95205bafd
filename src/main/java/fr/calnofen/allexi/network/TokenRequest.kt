/*
 * Keeps one shared hub token current for the request objects. Callers ask accessTokenIsValid
 * first, then accesToken(true) to refresh, then accesToken() for fresh client credentials. A
 * success stores the parsed Token with absolute expiry times, which later validity checks read. A
 * failure returns false and leaves the stored token in place.
 */
package fr.calnofen.allexi.network

import com.google.gson.Gson
import fr.calnofen.allexi.model.Token
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

/**
 * Access token of the hub (OpenID Connect token endpoint). The calls block until the server
 * answers, so they run off the main thread. The token is kept in Variables.TOKEN.TOKEN.
 */
object TokenRequest {
    const val TAG = "TokenRequest"

    private const val CLIENT_ID = "alloangers"
    private const val CLIENT_SECRET = "alloangers-mobile"

    /**
     * A token counts as expired 30 seconds before its end, so a request sent with it still
     * arrives in time.
     */
    private const val MARGIN = 30_000L

    /**
     * This returns false when there is no token or no access token. For example, a token stored at
     * time t with expires_in 300 has expirationTime t+300000 and counts as valid until t+270000.
     */
    fun accessTokenIsValid(): Boolean {
        val token = Variables.TOKEN.TOKEN ?: return false
        return token.access_token != null && System.currentTimeMillis() < token.expirationTime - MARGIN
    }

    /**
     * Asks for a new token: with the refresh token when refresh is true, otherwise with the client
     * credentials. Returns false when refresh is asked without a valid refresh token, and on any
     * failure; the previous token is then left as it was.
     */
    fun accesToken(refresh: Boolean = false): Boolean {
        // Both grant types send the client id and secret; only the grant and the refresh token
        // differ.
        val builder = Network.Builder.postHub(URL.ACCESS_TOKEN)
            .setTag(UrlTag.TOKEN)
            .setContentType("application/x-www-form-urlencoded")
            .addUrlEncodeFormBodyParameter(Variables.TOKEN.CLIENT_ID, CLIENT_ID)
            .addUrlEncodeFormBodyParameter(Variables.TOKEN.CLIENT_SECRET, CLIENT_SECRET)
        if (refresh) {
            val token = Variables.TOKEN.TOKEN
            val refreshToken = token?.refresh_token
            // This is checked before any network call, so a missing or nearly expired refresh
            // token costs no request. For example, a refresh_expires_in of 1800 stays usable until
            // 1770 seconds after reception.
            if (token == null || refreshToken == null || System.currentTimeMillis() >= token.refreshExpirationTime - MARGIN) {
                Utils.logw(TAG, "accesToken - aucun refresh token valide")
                return false
            }
            builder.addUrlEncodeFormBodyParameter(Variables.TOKEN.GRANT_TYPE, Variables.TOKEN.REFRESH_TOKEN)
                .addUrlEncodeFormBodyParameter(Variables.TOKEN.REFRESH_TOKEN, refreshToken)
        } else {
            builder.addUrlEncodeFormBodyParameter(Variables.TOKEN.GRANT_TYPE, "client_credentials")
        }

        val response = builder.build().executeForString()
        if (!response.isSuccess) {
            Utils.loge(TAG, "accesToken - erreur code = ${response.error?.errorCode} - ${response.error?.errorBody}")
            return false
        }
        return try {
            // A null body gives a null token, which the check below catches, while malformed JSON
            // throws and lands in the catch.
            val token = Gson().fromJson(response.result?.toString(), Token::class.java)
            if (token?.access_token == null) {
                Utils.loge(TAG, "accesToken - aucun token dans la réponse")
                return false
            }
            // Both times use the same moment, taken after the answer arrived, and seconds become
            // milliseconds: an expires_in of 300 adds 300000.
            val now = System.currentTimeMillis()
            token.expirationTime = now + token.expires_in * 1000
            token.refreshExpirationTime = now + token.refresh_expires_in * 1000
            // Only a complete parse replaces the shared token, so a failed attempt never clears
            // it.
            Variables.TOKEN.TOKEN = token
            true
        } catch (e: Exception) {
            Utils.loge(TAG, "accesToken - réponse illisible : ${e.message}")
            false
        }
    }
}
