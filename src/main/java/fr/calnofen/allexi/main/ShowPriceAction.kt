/*
 * Runs as a no-argument function that requests a price estimate. It makes sure an access token is
 * available, posts the EstimatePriceRequest as JSON with bearer authorization, and hands the reply
 * to a PriceResponseListener carrying the same route and time flags. If the body cannot be built,
 * the price block is reset to unavailable on the UI thread, matching the listener's error path.
 */
package fr.calnofen.allexi.main

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.google.android.material.textview.MaterialTextView
import com.welremex.tessa.demo.R

import fr.calnofen.allexi.model.EstimatePriceRequest
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.TokenRequest
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import org.json.JSONException

class  ShowPriceAction(private val estimatePriceRequest: EstimatePriceRequest,
                         private val fragment: CommandFragment,
    private val updateDirection: Boolean,
    private val time: Long,
    private val updateTime: Boolean
) : Function0<Unit> {

    override fun invoke() {
        requestPrice()
    }

    private fun requestPrice() {
        // The checks short-circuit: a still-valid token skips both refresh calls, and
        // accesToken(true) is tried before accesToken(). Only when all three fail does it log and
        // return, without sending a request or changing any view.
        if (!TokenRequest.accessTokenIsValid() && !TokenRequest.accesToken(true) && !TokenRequest.accesToken()) {
            Utils.loge(
                "CommandFragment",
                "Impossible de récupérer le token"
            )
            return
        }

        try {
            // The token is read after the check above, so a refreshed token is the one sent.
            val request = Network.Builder.postHub(URL.ESTIMATE_PRICE).setTag(UrlTag.ESTIMATE_PRICE)
                .setContentType("application/json")
                .addHeaders("Authorization", "Bearer ${Variables.TOKEN.TOKEN?.access_token}")
                .addHeaders("Domain-Id", "alloangers")
                .addJSONObjectBody(estimatePriceRequest.toJsonRequest())

            Network.request(request).getAsJSONObject(
                PriceResponseListener(
                    fragment,
                    updateDirection,
                    time,
                    updateTime
                )
            )
        } catch (e: JSONException) {
            // Only a JSONException from building the body lands here. The reset hides the loader,
            // keeps the container visible when the estimator is on, and then re-measures the panel
            // after layout.
            fragment.getActivity()?.runOnUiThread {
                fragment.requireView().findViewById<MaterialTextView>(R.id.price)
                    ?.setText(fr.alloangerstaxi.android.R.string.unavailable)
                fragment.priceId = null
                fragment.requireView().findViewById<MaterialTextView>(R.id.price_desc)?.visibility =
                    View.GONE
                fragment.requireView().findViewById<MaterialTextView>(R.id.price_info)?.visibility =
                    View.GONE
                fragment.requireView().findViewById<ProgressBar>(R.id.price_loader)?.visibility =
                    View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.price_container)?.visibility =
                    if ((Variables.SPE.settings.estimatePrice)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                fragment.requireView().findViewById<LinearLayout>(R.id.price_container)?.post {
                    fragment.refreshPanelHeight()
                }
            }
        }
    }
}
