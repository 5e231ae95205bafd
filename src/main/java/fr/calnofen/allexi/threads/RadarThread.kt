/*
 * Asks CommandFragment, on the UI thread, to refresh the taxi radar, and repeats every
 * Variables.DELAY_RADAR. start() launches the thread and arms the timer. Each tick queues a
 * CtRequestRadar command, and the loop re-arms the timer after handling it. CtShutdown clears the
 * radar and ends the loop.
 */
package fr.calnofen.allexi.threads

import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.command.RadarMessage
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.utils.Timer
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Variables
import java.util.concurrent.LinkedBlockingQueue

/**
 * Thread pour s'occuper de faire remonter la position
 * des taxis sur la map de la page commande toutes les 15s
 */
class RadarThread : Thread() {
    companion object {
        const val TAG = "RadarThread"
    }

    var fromThreadCommands: LinkedBlockingQueue<Command> = LinkedBlockingQueue()
    private var goOn = true

    /**
     * Stays at Timer.INFINITE until start() arms the first 15 s tick.
     */
    private val timer = RadarTimer(Timer.INFINITE, Timer.INFINITE)

    inner class RadarTimer(delay: Int, period: Int) : Timer(delay, period) {
        override fun onTimer() {
            requestRadar()
        }
    }

    /**
     * Any thread can call this to force an immediate refresh. Resetting the timer first keeps a
     * pending tick from queuing a second request. A null message makes the UI request use
     * inCommand = false.
     */
    fun requestRadar(radarMessage: RadarMessage? = null) {
        logw(TAG, "addCommand - RADAR - message = $radarMessage")
        timer.change(Timer.INFINITE, Timer.INFINITE)
        fromThreadCommands.add(Command(CommandType.CtRequestRadar, radarMessage))
    }

    override fun run() {
        logi(TAG, "Thread Running")
        // shared across iterations: the UI callback reads the latest command
        var command: Command? = null
        while (goOn) {
            try {
                command = fromThreadCommands.take()
                logw(TAG, "Radar Thread - Command : " + command?.commandType)
                when (command!!.commandType) {

                    CommandType.CtRequestRadar -> {
                        // When the app or command page is not shown, nothing is posted, but the
                        // timer is still re-armed so polling goes on.
                        if (Variables.IS_APP_RUNNING && Variables.IS_COMMAND_FRAGMENT) {
                            CommandFragment.runOnUI {
                                val message: RadarMessage? = command?.commandData as RadarMessage?
                                logw(TAG, "inCommand = ${message?.inCommand ?: false} - placeModel = ${message?.placeModel ?: null}")

                                CommandFragment.getInstance().requestRadar(message?.inCommand ?: false)
                            }
                        }

                        // Each CtRequestRadar, timed or manual, restarts the DELAY_RADAR wait from
                        // now.
                        timer.change(Variables.DELAY_RADAR, Timer.INFINITE)
                    }

                    CommandType.CtShutdown -> {
                        CommandFragment.runOnUI {
                            CommandFragment.getInstance().clearTaxisRadar()
                        }

                        stopRunning()
                    }

                    else -> {
                        // nothing to do
                    }
                }
            } catch (e: InterruptedException) {
                // An interrupt is only logged and the loop continues; only CtShutdown ends it.
                loge(TAG, "Thread exception : " + e.message)
            }
        }
        loge(TAG, "Sortie du Thread")
    }

    override fun start() {
        super.start()
        // Arming after super.start() makes the first refresh come DELAY_RADAR after start, not at
        // once.
        timer.change(Variables.DELAY_RADAR, Timer.INFINITE)
    }

    private fun stopRunning() {
        loge(TAG, "Arrêt du Thread Radar...")
        timer.cancel()
        // The loop tests goOn after the current command, so it exits once the CtShutdown branch
        // returns.
        goOn = false
    }

}
