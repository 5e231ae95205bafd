/*
 * Sends this device's push token to the server as a form post, once per call, and only logs what
 * comes back. No result reaches the caller.
 */
package fr.calnofen.allexi.network

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import fr.calnofen.allexi.utils.Utils
import okhttp3.Response

/**
 * Registers the push token of this device on the user's account.
 */
object TokenFcmRequest {
    const val TAG = "TokenFcmRequest"

    /**
     * The raw response listener gets every status, so a refused token (401 before log-in) is only
     * logged and does not log the user out.
     */
    fun updateTokenRequest(token: String) {
        // This request authenticates with Basic credentials from Network, not with the hub bearer
        // token that the other requests use.
        val builder = Network.Builder.post(URL.TOKEN)
            .setTag(UrlTag.TOKEN)
            .setContentType("application/x-www-form-urlencoded")
            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
            .addBodyParameter("mobileType", "firebase")
            .addBodyParameter("mobileToken", token)

        // Outcomes are logged at different levels: any status code as a warning, and a failure
        // with its detail as an error.
        Network.request(builder).getAsOkHttpResponse(object : OkHttpResponseListener {
            override fun onResponse(response: Response) {
                Utils.logw(TAG, "updateTokenRequest - code = " + response.code())
            }

            override fun onError(anError: ANError) {
                Utils.loge(TAG, "updateTokenRequest - impossible d'envoyer le token : " + anError.errorDetail)
            }
        })
    }
}
