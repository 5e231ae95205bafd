/*
 * Reacts to the reply of a request that changed the default card. On HTTP 200 it refetches the
 * user record, saves it, sends a broadcast with a fixed action and reselects in-app card payment
 * on the command fragment. The snackbars appear only when showToast is set, but the refetch runs
 * either way. The fragment is reached through CommandFragment.instance, not through a constructor
 * argument, so that instance must be set when the response arrives.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Variables.BASE_ACTIVITY
import okhttp3.Response
import org.json.JSONObject

private const val TAG = "CommandFragment"

class CardChangeListener(private val showToast: Boolean) : OkHttpResponseListener {

    override fun onResponse(response: Response) {
        if (response.code() == 200) {
            // The refetch is asynchronous, so the success snackbar below can appear before the
            // saved user is updated.
            AkosCbRequest.getAkoscbUser(
                CommandFragment.instance.requireActivity(),
                object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        try {
                            val user = Gson().fromJson(response.toString(), AkoscbUser::class.java)
                            AkosCbRequest.saveAkoscbUser(user)
                            val intent = Intent()
                            // The broadcast is sent only after saveAkoscbUser returns, so
                            // receivers see the updated user.
                            intent.action = "fr.alloangerstaxi.android.cards"
                            CommandFragment.instance.activity?.sendBroadcast(intent)
                            CommandFragment.instance.selectPaiementCbInApp(true, false)
                        } catch (ex: Exception) {
                            loge(TAG, "Erreur Utilisateur AKOSCB : " + ex.message)
                        }

                    }

                    override fun onError(anError: ANError) {
                        loge(
                            TAG,
                            "ERREUR Utilisateur AKOSCB : Impossible de récupérer les informations de l'utilisateur Akoscb"
                        )
                    }
                })
            if (showToast) {
                SnackBar(BASE_ACTIVITY.findViewById<View>(android.R.id.content))
                    .show("Votre carte par défaut a correctement été modifiée", Snackbar.LENGTH_SHORT)
            }
        } else if (showToast) {
            SnackBar(BASE_ACTIVITY.findViewById<View>(android.R.id.content))
                .show("Une erreur est survenue lors de la modification de la carte par défaut", Snackbar.LENGTH_SHORT)
        }
    }

    override fun onError(anError: ANError) {
        if (showToast) {
            SnackBar(BASE_ACTIVITY.findViewById<View>(android.R.id.content))
                .show(BASE_ACTIVITY.getString(R.string.error_connectivity), Snackbar.LENGTH_SHORT)
        }
    }
}
