/*
 * Polls the server on a background thread for the user's bookings and hands each JSON reply to
 * TripChange.processTrips. Control cycles through one shared queue. start() queues
 * CtNewCurrentTrip, and run() takes it, sends the request, then arms the timer once for
 * DELAY_CHECK_TRIPS. When the timer fires, addCommand() disarms it and queues CtNewCurrentTrip
 * again. A CtShutdown added to the queue cancels the timer and ends the loop.
 */
package fr.calnofen.allexi.threads

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.components.TripChange
import fr.calnofen.allexi.utils.Timer
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Variables
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingQueue

class CheckCommingTripsStateThread: Thread() {

    companion object {
        const val TAG = "CheckCommingTripsStateThread"
    }

    /**
     * Read only to log the tracked trip; the !! throws when MainApplication has no instance.
     */
    private val mPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance()!!)

    /**
     * Shared between the timer callback, the worker loop and outside callers; take() blocks the
     * loop until a command arrives.
     */
    var fromThreadCommands: LinkedBlockingQueue<Command> = LinkedBlockingQueue()

    // Timers
    private val timer: Timer = CommingTripsTimer(Timer.INFINITE, Timer.INFINITE)

    private var goOn = true

    /**
     *
     * Classe Timer associée au CommingTripsStateThread
     *
     */
    inner class CommingTripsTimer : Timer {
        constructor (delay: Int, period: Int) : super(delay, period)
        // Timer Appel
        override fun onTimer() {
            addCommand()
        }
    }

    fun addCommand() {

        val courseStr = if (mPreferences.getString("current_trip", "") == "") "addCommand - Course à suivre : aucune"
        else "addCommand - Course à suivre : ${mPreferences.getString("current_trip", "")}"
        loge(TAG, courseStr)

        // Disarming before queuing keeps only one poll pending; run() re-arms the timer only after
        // the request is sent.
        timer.change(Timer.INFINITE, Timer.INFINITE)
        fromThreadCommands.add(Command(CommandType.CtNewCurrentTrip, null))
    }

    override fun run() {

        logi(TAG, "Thread Running")

        while (goOn) {
            try {
                val command = fromThreadCommands.take()

                logw(TAG, "CheckCommingTripsState Thread - Command : ${command?.commandType}")

                when (command.commandType) {
                    CommandType.CtNewCurrentTrip -> {

                        // Asks for bookings of every type with a start date seven days back, as
                        // given by Utils.getTime7DaysEarlier.
                        val builder = Network.Builder
                                .get(URL.BOOKING_READ)
                                .setTag(UrlTag.BOOKING_READ)
                                .addHeaders("Authorization", "Basic ${Network.getAuthStr()}")
                                .addQueryParameter("startDate", Utils.getTime7DaysEarlier())
                                .addQueryParameter("type", "all")
                        // getAsJSONObject returns at once and calls the listener later, so the
                        // next delay counts from sending, not from the reply.
                        Network.request(builder)
                                .getAsJSONObject(object: JSONObjectRequestListener{
                                    override fun onResponse(response: JSONObject?) {
                                        TripChange.get().processTrips(response)
                                    }

                                    override fun onError(anError: ANError) {
                                        // Failures are only logged; polling continues because the
                                        // timer is re-armed below either way.
                                        loge(TAG, "Erreur : ${anError.message}")
                                    }

                                })

                        timer.change(Variables.DELAY_CHECK_TRIPS, Timer.INFINITE)
                    }
                    CommandType.CtShutdown -> {
                        stopRunning()
                    }
                    else -> {}
                }// Fin when

            } catch (e: InterruptedException) {
                // An interrupt does not end the thread: the loop resumes unless goOn was already
                // cleared.
                loge(TAG, "Thread exception : ${e.message}")
            }

        }

        loge(TAG, "Sortie du Thread")
    }

    override fun start() {
        super.start()

        // Queued once the thread has started, so the first poll happens without waiting for the
        // timer.
        fromThreadCommands.add(Command(CommandType.CtNewCurrentTrip, null))
    }

    /**
     *
     * Fonction d'arrêt du Thread et des ses Timers
     *
     */
    private fun stopRunning() {
        loge(TAG,"Arrêt du Thread CheckCommingTripsState...")

        timer.cancel()

        goOn = false
    }


}
