package fr.calnofen.allexi.network

import android.app.Activity
import android.webkit.WebView
import fr.alloangerstaxi.android.BuildConfig
import fr.calnofen.allexi.utils.Utils
import java.util.concurrent.FutureTask

object WebRequest {

    // Appel web pour récupérer l'IP public
    fun getPublicIP(): String? {

        val response = Network.Builder.getNet(BuildConfig.SERVER_URL + "/ip").build().executeForString()

        // Returns null rather than throwing when the lookup fails, so callers must handle a
        // missing IP.
        return if (response.isSuccess) {
            response.result.toString().also {
                Utils.logw(
                    "WebRequest",
                    "getPublicIP - Mon adresse IP : $it"
                )
            }
        } else {
            Utils.logw(
                "WebRequest",
                "getPublicIP - Impossible de récupérer l'adresse IP publique : ${response.error.message}"
            )
            null
        }

    }

    // Appel thread pour récupérer le User Agent
    fun getUserAgentFromThread(ctx: Activity): String {
        // A WebView may only be created on the UI thread, so the read is wrapped in a task posted
        // there.
        val futureTask = FutureTask<String> { // Demande sur le main UI Thread
            val ua = WebView(ctx).settings.userAgentString
            Utils.logd("IpRequest", "User Agent : $ua")
            ua // retour du callable
        }

        ctx.runOnUiThread(futureTask)
        // Blocks the calling thread until the UI thread has run the task.
        return futureTask.get()
    }

    // Appel direct pour récupérer le User Agent
    fun getUserAgent(ctx: Activity): String {

        // Creates a WebView directly, so this must be called on the UI thread; elsewhere use
        // getUserAgentFromThread.
        val ua = WebView(ctx).settings.userAgentString
        Utils.logd("IpRequest", "User Agent : $ua")

        return ua
    }
}
