/*
 * Interprets radar replies about the taxis around a point, keyed on the HTTP status: 200 means the
 * area is covered and 206 that it is not. Outside a command, the status updates lastCoverageState
 * and enables or disables the command panel. The JSON array then becomes map markers, and a null
 * array clears them. During a command (inCommand), a 200 is ignored and a 206 makes the fragment
 * remove the taxi and return to the default phase. Any other status does nothing.
 */
package fr.calnofen.allexi.main

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseAndJSONArrayRequestListener
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Utils.logw
import java.net.HttpURLConnection
import okhttp3.Response
import org.json.JSONArray

private const val TAG = "CommandFragment"

class RadarResponseListener(private val inCommand: Boolean, private val fragment: CommandFragment) : OkHttpResponseAndJSONArrayRequestListener {

    override fun onResponse(okHttpResponse: Response, response: JSONArray?) {
        when (okHttpResponse.code()) {
            HttpURLConnection.HTTP_OK -> {
                if (inCommand) {
                    return
                }
                //everything is ok
                if (!fragment.lastCoverageState) {
                    fragment.lastCoverageState = true
                    fragment.enableCommandPanel()
                }
                try {
                    if (response == null) {
                        //Zone couverte mais aucun taxi disponible
                        logw(TAG, fragment.getString(R.string.covered_no_taxi))
                        fragment.clearTaxisRadar()
                    } else {
                        //Zone couverte et plusieurs taxis sont disponibles
                        logw(TAG, fragment.getString(R.string.area_covered))
                        // An exception while drawing the markers is logged, and the coverage state
                        // set above stays as it is.
                        fragment.putRadarMarkers(response)
                    }
                } catch (e: Exception) {
                    loge(TAG, "Erreur RADAR code 200 : " + e.message)
                }

            }
            HttpURLConnection.HTTP_PARTIAL -> {
                if (inCommand) {
                    fragment.removeTaxiAndBackToDefaultPhase()
                } else {
                    //Zone non couverte
                    fragment.lastCoverageState = false
                    fragment.disableCommandPanel()
                    try {
                        if (response == null) {
                            //Zone non couverte et aucun taxi disponible
                            logw(TAG, fragment.getString(R.string.error_no_coverage_no_taxi))
                            fragment.clearTaxisRadar()
                        } else {
                            //Zone non couverte et mais plusieurs taxis sont disponibles
                            logw(TAG, fragment.getString(R.string.error_no_coverage))
                            logi(TAG, "RADAR : $response")
                            fragment.putRadarMarkers(response)
                        }
                    } catch (e: Exception) {
                        loge(TAG, "Erreur RADAR code 206 : " + e.message)
                    }

                }
            }
        }
    }

    override fun onError(anError: ANError) {
        loge(TAG, "ERREUR RADAR : Impossible de récupérer les taxis")
    }
}
