/*
 * Handles the reply to the price-estimate request on the UI thread. The JSON is parsed into
 * EstimatePrice, and the fragment's priceId and price texts are set from it. When the path setting
 * allows, the route is redrawn and the travel time updated, as the constructor flags from
 * ShowPriceAction decide. Both callbacks end the same way: the loader is hidden, the container is
 * shown only if the estimator setting is on, and the panel height is recomputed after layout.
 * Parse failures and network errors both leave the price reading unavailable with priceId cleared.
 */
package fr.calnofen.allexi.main

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.maps.android.PolyUtil
import com.welremex.tessa.demo.R

import fr.calnofen.allexi.model.EstimatePrice
import fr.calnofen.allexi.utils.MapAnimator
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class PriceResponseListener(
    private val fragment: CommandFragment,
    private val updateDirection: Boolean,
    private val time: Long,
    private val updateTime: Boolean
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        // Views are only touched on the UI thread; if the fragment has no activity, nothing runs
        // at all.
        fragment.getActivity()?.runOnUiThread {
            // The fragment's view may be gone by the time the reply arrives, and every requireView
            // call below would throw without this check.
            if (fragment.view == null) return@runOnUiThread
            try {
                val price =
                    Gson().fromJson(response.toString(), EstimatePrice::class.java)

                // With the estimator off, priceId is cleared but the route block below still runs.
                if (!Variables.SPE.settings.estimatePrice) {
                    fragment.priceId = null
                    Utils.logw("CommandFragment", "Estimateur de prix désactivé")
                } else {

                    fragment.priceId = price.id
                    Utils.logi(
                        "CommandFragment",
                        "Estimateur de prix activé - priceId = " + fragment.priceId
                    )

                    // The display string is read from the raw JSON; optString yields an empty
                    // string for a missing key, which sends the reply to the unavailable branch.
                    val display = response.optString("display")
                    val lowPriceRange: Double? = price.lowPriceRange
                    val highPriceRange: Double? = price.highPriceRange

                    // Any null or zero bound, or an empty display string, counts as no estimate.
                    if (lowPriceRange == null || lowPriceRange == 0.0 || highPriceRange == null || highPriceRange == 0.0 || display.isNullOrEmpty()) {
                        fragment.requireView().findViewById<MaterialTextView>(R.id.price)
                            ?.setText(fr.alloangerstaxi.android.R.string.unavailable)
                        fragment.requireView().findViewById<MaterialTextView>(R.id.price_desc)?.visibility =
                            View.GONE
                        fragment.requireView().findViewById<MaterialTextView>(R.id.price_info).visibility =
                            View.GONE
                    } else {
                        fragment.requireView().findViewById<MaterialTextView>(R.id.price_desc)?.visibility =
                            View.VISIBLE
                        // Fallback description when the display type is unknown
                        val descText: String
                        // Equal bounds mean a single price, shown with the server's display text
                        // rather than a formatted range.
                        if (lowPriceRange == highPriceRange) {
                            fragment.requireView().findViewById<MaterialTextView>(R.id.price)?.text=display
                            descText = fragment.getString(fr.alloangerstaxi.android.R.string.fixed_price)
                            if (fragment.selectedPaymentMethod == 94) {
                                fragment.requireView().findViewById<MaterialTextView>(R.id.price_info).visibility =
                                    View.VISIBLE
                            } else {
                                fragment.requireView().findViewById<MaterialTextView>(R.id.price_info).visibility =
                                    View.GONE
                            }
                        } else {
                            // Whole amounts drop their decimals: bounds 12.0 and 18.5 render as
                            // "12€ - 18,50€", with the French locale supplying the comma.
                            val lowPriceFormat = if (lowPriceRange % 1.0 == 0.0) "%.0f" else "%.2f"
                            val highPriceFormat = if (highPriceRange % 1.0 == 0.0) "%.0f" else "%.2f"
                            fragment.requireView().findViewById<MaterialTextView>(R.id.price)?.text=
                                String.format(
                                    Locale.FRENCH,
                                    "$lowPriceFormat€ - $highPriceFormat€",
                                    lowPriceRange,
                                    highPriceRange
                                )
                            descText = fragment.getString(fr.alloangerstaxi.android.R.string.display_price_range)
                            fragment.requireView().findViewById<MaterialTextView>(R.id.price_info).visibility =
                                View.GONE
                        }
                        // A known displayType from the server overrides descText; any other value,
                        // including null, falls back to it.
                        fragment.requireView().findViewById<MaterialTextView>(R.id.price_desc)?.text =
                            when (price.displayType) {
                                EstimatePrice.DisplayType.RANGE.name -> fragment.getString(fr.alloangerstaxi.android.R.string.display_price_range)
                                EstimatePrice.DisplayType.FLAT_RATE.name -> fragment.getString(fr.alloangerstaxi.android.R.string.display_price_flat_rate)
                                EstimatePrice.DisplayType.UNDERTAKE.name -> fragment.getString(fr.alloangerstaxi.android.R.string.display_price_undertake)
                                else -> descText
                            }
                    }
                }

                // Route drawing depends only on the path and the showPath setting, not on whether
                // the estimator is on.
                if (price.path != null && Variables.SPE.settings.showPath) {
                    if (updateDirection) {
                        // Old polylines are removed first so successive estimates do not stack
                        // routes on the map.
                        fragment.clearPolylines()
                        // PolyUtil decodes the encoded polyline string into the LatLng list that
                        // is animated below.
                        val path = PolyUtil.decode(price.path)
                        MapUtils.setInfoWindows(
                            fragment.requireContext(),
                            fragment.mMap!!,
                            CommandFragment.mStartMarker?.position,
                            CommandFragment.mEndMarker?.position,
                            time,
                            price.duration
                        )
                        MapAnimator.instance?.animateRoute(
                            fragment.mMap!!,
                            path,
                            fragment.requireContext()
                        )
                    }
                    // The time is only updated when there is a destination marker.
                    if (updateTime && CommandFragment.mEndMarker?.position != null) {
                        MapUtils.updateTime(fragment.requireContext(), time, price.duration)
                    }
                }
            } catch (e: Exception) {
                // Only JSON and Gson parse errors are handled here; any other exception propagates
                // out of the UI-thread block.
                if (e !is JSONException && e !is JsonParseException) throw e
                // On a JSONException or a Gson parse failure the price block resets to unavailable
                // and priceId is cleared.
                // The loader and container updates below still run.
                fragment.requireView().findViewById<MaterialTextView>(R.id.price)
                    ?.setText(fr.alloangerstaxi.android.R.string.unavailable)
                fragment.priceId = null
                fragment.requireView().findViewById<MaterialTextView>(R.id.price_desc)?.visibility =
                    View.GONE
                fragment.requireView().findViewById<MaterialTextView>(R.id.price_info)?.visibility =
                    View.GONE
            }

            // Reached after both a successful parse and a handled parse error.
            fragment.requireView().findViewById<ProgressBar>(R.id.price_loader)?.visibility =
                View.GONE
            // With the estimator on, the container stays visible even when the price reads
            // unavailable.
            fragment.requireView().findViewById<LinearLayout>(R.id.price_container)?.visibility =
                if ((!Variables.SPE.settings.estimatePrice)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // Posting defers refreshPanelHeight until the container has been laid out with its new
            // visibility, so the panel is sized to the current content.
            fragment.requireView().findViewById<LinearLayout>(R.id.price_container)?.post {
                fragment.refreshPanelHeight()
            }
        }
    }

    override fun onError(anError: ANError) {
        // A network failure gets the same reset and closing steps as a parse failure, again on the
        // UI thread.
        fragment.getActivity()?.runOnUiThread {
            fragment.requireView().findViewById<MaterialTextView>(R.id.price)
                ?.setText(fr.alloangerstaxi.android.R.string.unavailable)
            fragment.priceId = null
            fragment.requireView().findViewById<MaterialTextView>(R.id.price_desc)?.visibility =
                View.GONE
            fragment.requireView().findViewById<ProgressBar>(R.id.price_loader)?.visibility =
                View.GONE
            fragment.requireView().findViewById<MaterialTextView>(R.id.price_info)?.visibility =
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
