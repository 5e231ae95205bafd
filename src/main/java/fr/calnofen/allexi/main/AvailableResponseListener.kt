/*
 * Parses the availability reply into Available objects and gathers the payment specificities they
 * offer into one shared array. Each company's specificities are scanned in order. A value is kept
 * only when it has an id not already collected, counts as a payment spe and maps to a known
 * initial payment spe, so the first company to list an id wins. The result replaces
 * Variables.SPE.PAYMENT_MAP before the fragment is asked to refresh its payment choices, so
 * updatePayments relies on that array already being set.
 */
package fr.calnofen.allexi.main

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseAndJSONArrayRequestListener
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import fr.calnofen.allexi.model.Available
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.utils.Utils.getInitialPaymentSpeFromId
import fr.calnofen.allexi.utils.Utils.logd
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Variables
import okhttp3.Response
import org.json.JSONArray

private const val TAG = "CommandFragment"

internal class AvailableResponseListener(private val latLng: LatLng, private val fragment: CommandFragment) : OkHttpResponseAndJSONArrayRequestListener {

    override fun onResponse(okHttpResponse: Response?, response: JSONArray?) {
        // A null array leaves both the previous payment map and the fragment untouched.
        if (response == null) return

        logd(TAG, "getAvailable() - latitude = " + latLng.latitude + " - longitude = " + latLng.longitude)
        val availables = (0 until response.length()).map {
            Gson().fromJson(response.getJSONObject(it).toString(), Available::class.java)
        }
        val payments: MutableList<Spe.Value> = ArrayList()
        for (available in availables) {
            val specificities = available.specificities
            logd(TAG, "Spécificités disponibles pour la compagnie " + available.name + " (" + available.id + ") : " + specificities.contentToString())
            for (value in specificities) {
                logd(TAG, "newSpe : " + value.label + " (" + value.id + ") Compagnie " + available.id)
                //FIXME - Ne rajoute pas certaines spe identiques provenant de compagnies différentes
                val id = value.id
                // Duplicates are detected by id alone: if companies A and B both list id 3, only
                // A's value object is stored.
                if (id != null && (payments.firstOrNull { p -> p.id == id } == null) && Variables.SPE.ID.PAYMENT.speIsPayment(value) && getInitialPaymentSpeFromId(id) != null) {
                    logd(TAG, "Ajout du moyen de paiement " + value.label + " (" + value.id + ")")
                    payments.add(value)
                }
            }
        }
        logw(TAG, "Moyens de paiement disponibles acceptés par l'application : $payments")
        // The array is replaced as a whole, so an empty reply array leaves no payment option at
        // all.
        Variables.SPE.PAYMENT_MAP = payments.toTypedArray()

        fragment.updatePayments()
    }

    override fun onError(anError: ANError?) {
        loge(TAG, "getAvailable - erreur code = " + anError?.errorCode + " - erreur body = " + anError?.errorBody)
    }
}
