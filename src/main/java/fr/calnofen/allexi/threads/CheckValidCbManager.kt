/*
 * Polls a booking endpoint on a background thread until a trip's pre-authorization is settled,
 * then passes the booking or an error to CommandFragment on the UI thread. Callers put Command
 * objects on fromThreadCommands, and the worker thread takes them one at a time. A
 * CtRequestValidCb command sends an asynchronous GET whose listener reads statusCode. A 412 reply
 * arms the timer, and its tick calls requestValidCB to queue another check, so retries run timer →
 * queue → thread → listener → timer. tripUuid holds the trip id between checks, and CtShutdown or
 * stopRunning ends the cycle.
 */
package fr.calnofen.allexi.threads

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.command.ValidCbMessage
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.model.Booking
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Timer
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Variables
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingQueue

class CheckValidCbManager {

    companion object {
        const val TAG = "CheckValidCbThread"
    }

    /**
     * Any thread may add commands, but only the worker thread takes them, in FIFO order. A
     * CtRequestValidCb with a ValidCbMessage as data sets the trip id, and one with null data
     * reuses the current one.
     */
    var fromThreadCommands: LinkedBlockingQueue<Command> = LinkedBlockingQueue()
    /**
     * The last hubId taken from a ValidCbMessage. The worker thread writes it and reads it to
     * build the URL, requestValidCB reads it for logging, and CtShutdown clears it.
     */
    private var tripUuid: String? = null

    private val _checkValidCbThread: CheckValidCbThread
    /**
     * Created with Timer.INFINITE for both delay and period. Only a 412 reply arms it with a real
     * delay.
     */
    val timer = CheckValidCbTimer(Timer.INFINITE, Timer.INFINITE)

    /**
     * The worker starts when the manager is built, so commands queued right after construction are
     * processed with no separate start call.
     */
    init {
        logi(TAG, "CheckValidCbManager Create")
        _checkValidCbThread = CheckValidCbThread()
        _checkValidCbThread.start()
    }

    /**
     * Each tick calls requestValidCB, which sets the timer back to Timer.INFINITE before queuing,
     * so one arming yields at most one queued check.
     */
    inner class CheckValidCbTimer(delay: Int, period: Int) : Timer(delay, period) {
        override fun onTimer() {
            requestValidCB()
        }
    }

    /**
     * Queues a check with no data, so the trip id from the last ValidCbMessage is reused. The
     * timer goes back to its Timer.INFINITE values before queuing, and only a new 412 reply arms it
     * again.
     */
    fun requestValidCB() {
        loge(TAG, "addCommand - tripUuid = $tripUuid")
        timer.change(Timer.INFINITE, Timer.INFINITE)
        fromThreadCommands.add(Command(CommandType.CtRequestValidCb, null))
    }

    /**
     * Cancels the timer so no further checks are queued, then interrupts the worker, whose take()
     * then throws InterruptedException and ends its loop. The worker itself also calls this on
     * CtShutdown.
     */
    fun stopRunning() {
        loge(TAG, "Arrêt du Thread check valid CB...")
        timer.cancel()
        try {
            _checkValidCbThread.interrupt()
        } catch (e: Exception) {
            loge(TAG, "Impossible d'arrêter le thread check valid CB...")
        }

    }

    inner class CheckValidCbThread : Thread() {
        /**
         * Set to false only when take() is interrupted, which is the only way out of the loop.
         */
        private var goOn = true

        override fun run() {
            logi(TAG, "Thread Running")
            while (goOn) {
                try {
                    val command = fromThreadCommands.take()
                    logw(TAG, "Valid CB Thread - Command : " + command.commandType)
                    when (command.commandType) {

                        CommandType.CtRequestValidCb -> {
                            // A check queued by requestValidCB has null data, so it keeps the
                            // tripUuid of the previous ValidCbMessage. The cast expects any
                            // non-null data here to be a ValidCbMessage.
                            if (command.commandData != null) {
                                tripUuid = (command.commandData as ValidCbMessage).hubId
                                loge(TAG, "setCurrentTripUuid - tripUuid = $tripUuid")
                            }

                            // The loop returns to take() right after sending, and the listener
                            // handles the reply later, so several checks can be in flight if
                            // commands arrive faster than replies.
                            Network.request(Network.Builder
                                    .get(URL.BOOKING_VALID_CB.endpoint + "/" + tripUuid)
                                    .setTag(UrlTag.BOOKING_VALID_CB)
                                    .addHeaders("Authorization", "Basic " + Network.getAuthStr()))
                                    .getAsJSONObject(object : JSONObjectRequestListener {
                                        override fun onResponse(response: JSONObject) {
                                            try {
                                                // statusCode can come back as a number or as a string
                                                var statusCode = response.get("statusCode")
                                                // Example: a numeric 412 becomes the string "412" so
                                                // the when below can match it. A missing statusCode
                                                // key makes get throw JSONException, which the catch
                                                // reports as a failure.
                                                if (statusCode is Int || statusCode is Double) {
                                                    statusCode = statusCode.toString()
                                                }
                                                when (statusCode as String) {
                                                    "200" -> {
                                                        val gson = Gson()
                                                        // optJSONObject returns null when "booking" is
                                                        // absent or not an object. Gson then receives a null
                                                        // string and returns null, which leads to the
                                                        // preAuthError branch.
                                                        val booking: Booking? = gson.fromJson(response.optJSONObject("booking")?.toString(), Booking::class.java)

                                                        if (booking == null) {
                                                            /*
                                                                Si aucun booking
                                                             */
                                                            loge(TAG, "Erreur : l'objet booking n'existe pas")

                                                            // When the app is not running, no UI call is made
                                                            // and the result is only logged. The same guard
                                                            // recurs in every branch below.
                                                            if (Variables.IS_APP_RUNNING) {
                                                                CommandFragment.runOnUI {
                                                                    CommandFragment.getInstance().preAuthError()
                                                                }
                                                            }

                                                        } else {
                                                            loge(TAG, "Course reçue : $booking")

                                                            if (Variables.IS_APP_RUNNING) {
                                                                CommandFragment.runOnUI {
                                                                    CommandFragment.getInstance().processTrip(booking)
                                                                }

                                                            }
                                                        }
                                                    }

                                                    "412" -> {
                                                        /*
                                                            Si CB encore pas autorisé par le webservice
                                                         */
                                                        loge(TAG, "Erreur : La pré-autorisation n'est pas encore validée")
                                                        // No UI call here: the check is retried after
                                                        // DELAY_CHECK_VALID_CB through the timer, and this
                                                        // repeats for as long as each reply is 412.
                                                        timer.change(Variables.DELAY_CHECK_VALID_CB, Timer.INFINITE)
                                                    }

                                                    else -> {
                                                        /*
                                                            Si CB pas autorisé par le webservice
                                                         */
                                                        loge(TAG, "Erreur : La pré-autorisation a échoué - code $statusCode")

                                                        if (Variables.IS_APP_RUNNING) {
                                                            CommandFragment.runOnUI {
                                                                CommandFragment.getInstance().preAuthError()
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (e: JSONException) {
                                                loge(TAG, "Erreur : La pré-autorisation a échoué : ${e.message}")

                                                if (Variables.IS_APP_RUNNING) {
                                                    CommandFragment.runOnUI {
                                                        CommandFragment.getInstance().preAuthError()
                                                    }
                                                }
                                            }
                                        }

                                        // Network failures are reported to the UI the same way as
                                        // a refused pre-authorization, and no retry is scheduled.
                                        override fun onError(anError: ANError) {
                                            /*
                                                Si CB pas autorisé par le webservice
                                             */
                                            loge(TAG, "Erreur : La pré-autorisation a échoué : ${anError.message}")

                                            if (Variables.IS_APP_RUNNING) {
                                                CommandFragment.runOnUI {
                                                    CommandFragment.getInstance().preAuthError()
                                                }
                                            }
                                        }
                                    })
                        }

                        CommandType.CtShutdown -> {
                            this@CheckValidCbManager.tripUuid = null
                            // stopRunning interrupts this same thread, so the next take() throws
                            // InterruptedException at once and the loop ends. Commands still
                            // queued behind the shutdown are never processed.
                            this@CheckValidCbManager.stopRunning()
                        }

                        else -> {
                            // nothing to do
                        }
                    }

                } catch (e: InterruptedException) {
                    loge(TAG, "Thread exception : " + e.message)
                    goOn = false
                }

            }
            loge(TAG, "Sortie du Thread")
        }
    }
}
