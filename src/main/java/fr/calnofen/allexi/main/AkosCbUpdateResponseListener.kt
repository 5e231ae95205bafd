package fr.calnofen.allexi.main

import android.view.View
import android.view.ViewGroup

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.gson.Gson

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.snack

import okhttp3.Response

import org.json.JSONObject

import java.util.Calendar

private const val TAG = "AccountActivity"

/**
 * Handles the answer to the AkosCB profile update sent by AccountActivity. Only HTTP 200 is a
 * success: its body is the updated AkosCB user, saved like AkosCbRequest does, and the screen
 * shows the birth date sent and the new state of the documents. Every outcome ends the progress
 * state, so the button can be pressed again.
 */
class AkosCbUpdateResponseListener(
    private val activity: AccountActivity,
    private val birthDate: Calendar,
    private val view: ViewGroup?
) : OkHttpResponseListener {

    override fun onResponse(response: Response) {
        val body = try {
            response.body()?.string()
        } catch (e: Exception) {
            null
        }

        if (response.code() == 200) {
            try {
                val user = Gson().fromJson(body, AkoscbUser::class.java)
                AkosCbRequest.saveAkoscbUser(user)
                showDocumentsState(user)
            } catch (e: Exception) {
                Utils.loge(TAG, "Une erreur est survenue lors du traitement de l'utilisateur AkosCB")
            }
            activity.binding.birthDate.setText(Utils.calendarToRealStrDate(birthDate))
            view?.snack("Votre compte a correctement été mis à jour")
        } else {
            Utils.loge(TAG, "Erreur lors de la mise à jour du profil : HTTP ${response.code()}")
            // An error body may carry a server error code in "label", as for the card removal.
            val label = try {
                body?.let { JSONObject(it).optString("label") }
            } catch (e: Exception) {
                null
            }
            view?.snack(
                if (label.isNullOrEmpty()) "Une erreur est survenue lors de la mise à jour de votre compte"
                else AkosCbRequest.translateError(label)
            )
        }
        endProgress()
    }

    /**
     * Transport failure: nothing was saved.
     */
    override fun onError(anError: ANError) {
        Utils.loge(TAG, "Erreur lors de la mise à jour du profil : ${anError.errorDetail}")
        endProgress()
        view?.snack(activity.getString(R.string.error_connectivity))
    }

    /**
     * The same states as AccountActivity.onCreate: accepted, pending, refused, otherwise unknown.
     * The refusal section stays only while the answer gives a reason.
     */
    private fun showDocumentsState(user: AkoscbUser) {
        val documents = user.documents
        val (icon, text, background) = when (documents?.status) {
            "ACCEPTED" -> Triple(R.drawable.ic_check, R.string.validated, R.drawable.square_rounded_green)
            "BUSY" -> Triple(R.drawable.ic_access_time, R.string.pending, R.drawable.square_rounded_orange)
            "REFUSED" -> Triple(R.drawable.ic_error, R.string.refused, R.drawable.square_rounded_red)
            else -> Triple(R.drawable.ic_error, R.string.unknown, R.drawable.square_rounded_red)
        }
        activity.binding.apply {
            documentsStateIcon.setImageResource(icon)
            documentsStateTxt.setText(text)
            documentStateLayout.setBackgroundResource(background)
            if (documents?.refusedReason.isNullOrBlank() && documents?.refusedMessage.isNullOrBlank()) {
                refusedLayout.visibility = View.GONE
                divider.visibility = View.GONE
            }
        }
    }

    /**
     * AccountActivity.setProgress(false), which is private there.
     */
    private fun endProgress() {
        activity.binding.apply {
            buttonAction.isEnabled = true
            progressAkoscbuser.isIndeterminate = true
            progressAkoscbuser.visibility = View.INVISIBLE
        }
    }
}
