package fr.calnofen.allexi.fcm

import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fr.calnofen.allexi.components.TripChange
import fr.calnofen.allexi.network.TokenFcmRequest
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONObject

class ListenerService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Utils.loge(TAG, "onNewToken - token received")

        // Store the Instance ID Token in Shared Preferences
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("regId", token).apply()

        // The new token is sent to the backend each time it rotates, after it is stored locally.
        TokenFcmRequest.updateTokenRequest(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Utils.loge(TAG, "Data: ${remoteMessage.data}")
        // Data messages need both keys. Any other action value is ignored. A MESS message carries the
        // title and message of the information popup shown once at the next start.
        if (remoteMessage.data.containsKey("action") && remoteMessage.data.containsKey("message")) {
            val message = remoteMessage.data["message"] ?: return
            // A TRIP_CHANGE or MESS message whose text is not valid JSON makes JSONObject throw here.
            when (remoteMessage.data["action"]) {
                "TRIP_CHANGE" -> tripPush(JSONObject(message))

                "MESS" -> messagePush(JSONObject(message))
            }
        }

        // Notification payloads are only logged here. Nothing is displayed from this method.
        remoteMessage.notification?.let {
            Utils.loge(TAG, "Message Notification Body title = ${it.title}")
            Utils.loge(TAG, "Message Notification Body = ${it.body}")
        }
    }

    private fun tripPush(message: JSONObject) {
        TripChange.get().processTrip(message)
    }

    private fun messagePush(message: JSONObject) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Variables.MESSAGE_INFO_TITLE, message.optString("title"))
            .putString(Variables.MESSAGE_INFO_MESSAGE, message.optString("message")).apply()
    }

    companion object {
        private const val TAG = "ListenerService"
    }
}
