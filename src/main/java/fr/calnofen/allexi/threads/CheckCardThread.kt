package fr.calnofen.allexi.threads

import android.content.Intent
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.utils.Timer
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Variables
import java.util.concurrent.LinkedBlockingQueue

/**
 * Polls the card user data every 2000 timer units until CtShutdown is taken from the queue. A
 * 10000-unit timeout sends a failed result and shuts the thread down.
 */
class CheckCardThread : Thread() {

    companion object {
        const val TAG = "CheckCardThread"
    }

    /**
     * Public so other components can post commands; a CtShutdown taken from it is the only way the
     * loop ends.
     */
    var fromThreadCommands: LinkedBlockingQueue<Command> = LinkedBlockingQueue()

    // Timers
    private val timer: Timer = CheckCardsTimer(Timer.INFINITE, Timer.INFINITE)
    /**
     * Both timers start with Timer.INFINITE delay and period as their idle state and only fire
     * after change() arms them.
     */
    private val timeoutTimer: Timer = TimeoutCardsTimer(Timer.INFINITE, Timer.INFINITE)

    private var goOn = true

    private var timeoutArmed = false

    /**
     *
     * Classe Timer associée au CardsThread
     *
     */
    inner class CheckCardsTimer : Timer {
        constructor(delay: Int, period: Int) : super(delay, period)

        // Timer Appel
        override fun onTimer() {
            requestCards()
        }
    }

    /**
     *
     * Classe temporisateur de la CardsTimer.
     * S'il arrive à terme, cela signifie que la requête
     * a fait Timeout
     *
     */
    inner class TimeoutCardsTimer : Timer {
        constructor(delay: Int, period: Int) : super(delay, period)

        // Timer Appel
        override fun onTimer() {
            timeout()
        }
    }

    /**
     *
     * Commande déclenchée par le timeoutTimer.
     * Retour de la requête Cards avec code d'erreur.
     *
     */
    fun timeout() {

        loge(TAG, "CheckCardThread : Timeout")

        // Disarms polling so no new request is queued after the timeout.
        timer.change(Timer.INFINITE, Timer.INFINITE)
        fromThreadCommands.add(Command(CommandType.CtCardsTimeout, null))
    }

    /**
     *
     * Commande déclenché par le cardTimer.
     * Requête besoin de cartes compatibles.
     *
     */
    fun requestCards() {

        val cardStr = if (Variables.AKOSCB.CURRENT_CARD == null) "addCommand - aucune carte en cours d'ajout"
        else "addCommand - Carte en cours d'ajout : ${Variables.AKOSCB.CURRENT_CARD}"
        loge(TAG, cardStr)

        // Disarms itself until the run loop re-arms it, so the next poll is scheduled only after
        // this request is handled. The timeout is armed at 10000 on the first call only.
        timer.change(Timer.INFINITE, Timer.INFINITE)
        fromThreadCommands.add(Command(CommandType.CtRequestCards, null))

        // Timer qui test le Timeout du timer précèdent
        if (!timeoutArmed) {
            timeoutArmed = true
            timeoutTimer.change(Variables.DELAY_TIMEOUT_CARD, Timer.INFINITE)
        }
    }

    /**
     * Fonction de lancement du Thread
     */
    override fun run() {

        logi(TAG, "Thread Running")

        while (goOn) {
            try {
                val command = fromThreadCommands.take()

                logw(TAG, "Radar Thread - Command : ${command?.commandType}")

                when (command.commandType) {
                    CommandType.CtRequestCards -> {
                        // When the app is not running no request is made, but the timer below is
                        // still re-armed, so polling resumes later.
                        if (Variables.IS_APP_RUNNING) {
                            CommandFragment.runOnUI {
                                CommandFragment.getInstance().getAkoscbUser()
                            }
                        }

                        timer.change(Variables.DELAY_CARD, Timer.INFINITE)
                    }
                    CommandType.CtCardsTimeout -> {
                        // Shutdown is queued before the failure broadcast is sent and runs on the
                        // next take().
                        fromThreadCommands.add(Command(CommandType.CtShutdown, null))

                        with(Intent()) {
                            action = "fr.alloangerstaxi.android.resultCheckCard"
                            putExtra("confirmed", false)
                            Variables.BASE_ACTIVITY.sendBroadcast(this)
                        }
                    }
                    CommandType.CtShutdown -> {
                        // Remise à null de la carte en cours d'ajout / ajouter
                        Variables.AKOSCB.CURRENT_CARD = null
                        stopRunning()
                    }
                    else -> {}
                }// Fin when

            } catch (e: InterruptedException) {
                // An interrupt is only logged; the loop keeps going while goOn is true, so
                // interrupt() does not stop this thread.
                loge(TAG, "Thread exception : ${e.message}")
            }

        }

        loge(TAG, "Sortie du Thread")
    }

    /**
     * Redefinition de la fonction start du Thread Java
     */
    override fun start() {
        super.start()

        // The first request is queued here so checking starts at once instead of waiting on the
        // idle timer.
        fromThreadCommands.add(Command(CommandType.CtRequestCards, null))
    }

    /**
     *
     * Fonction d'arrêt du Thread et des ses Timers
     *
     */
    private fun stopRunning() {
        loge(TAG,"Arrêt du Thread check card...")

        timer.cancel()
        timeoutTimer.cancel()

        // The run loop reads goOn only after the current command, so the thread exits after this
        // CtShutdown.
        goOn = false
    }
}
