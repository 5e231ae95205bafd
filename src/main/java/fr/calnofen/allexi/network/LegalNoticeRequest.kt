/*
 * Fetches the address of the legal notice page and, when the answer is valid, opens it in a web
 * screen started from the given activity. Nothing is returned; the outcome shows only as a new
 * screen or a log line.
 */
package fr.calnofen.allexi.network

import android.app.Activity
import android.content.Intent
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import fr.calnofen.allexi.main.start.SimpleWebActivity
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONObject

/**
 * Legal notices: the server gives the address of the page, which opens in SimpleWebActivity.
 */
object LegalNoticeRequest {
    const val TAG = "LegalNoticeRequest"

    /**
     * Does nothing without an activity. An answer without statusCode 200 or without url opens
     * nothing and is only logged.
     */
    fun getLegalNotices(activity: Activity?) {
        if (activity == null) return
        val builder = Network.Builder.get(URL.LEGAL_NOTICES)
            .setTag(UrlTag.LEGAL_NOTICES)

        // This call is asynchronous. The activity is captured and used in the callback after this
        // method has returned.
        Network.request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                val url = response.optString("url")
                // optInt and optString give 0 and an empty string for missing keys, so an absent
                // statusCode or url fails this check.
                if (response.optInt("statusCode") != 200 || url.isBlank()) {
                    Utils.loge(TAG, "getLegalNotices - réponse sans adresse : $response")
                    return
                }
                // The answer may arrive after the user has left the screen, so nothing is started
                // from an activity that is finishing.
                if (activity.isFinishing) return
                val intent = Intent(activity, SimpleWebActivity::class.java)
                intent.putExtra(Variables.WEB.TITLE, "Mentions légales")
                intent.putExtra(Variables.WEB.URL, url)
                activity.startActivity(intent)
            }

            override fun onError(anError: ANError) {
                Utils.loge(TAG, "getLegalNotices - erreur code = " + anError.errorCode)
            }
        })
    }
}
