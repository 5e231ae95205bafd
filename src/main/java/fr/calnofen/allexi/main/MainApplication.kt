/*
 * Sets up process-wide state at startup: it reads the preferences, applies the night mode, stores
 * the application instance, initializes Network and Firebase, and creates the notification
 * channels on Android O and later. The companion exposes the preferences and instance for static
 * access, and it starts and stops the CheckCardThread. The thread is stopped by adding a shutdown
 * command to its queue, and a new thread is created whenever the previous one is missing or has
 * finished.
 */
package fr.calnofen.allexi.main

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex

import com.google.firebase.FirebaseApp

import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.components.Prefs
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.threads.CheckCardThread
import fr.calnofen.allexi.threads.CheckCommingTripsStateThread
import fr.calnofen.allexi.threads.RadarThread
import fr.calnofen.allexi.utils.Utils

class MainApplication : Application() {

    var radarThread: RadarThread? = null
    var checkCardThread: CheckCardThread? = null
    var checkCommingTripsStateThread: CheckCommingTripsStateThread? = null

    override fun onCreate() {
        // The preferences are read before super.onCreate so that the night mode is applied before
        // any activity is created.
        val newPrefs = Prefs(applicationContext)
        prefs = newPrefs
        AppCompatDelegate.setDefaultNightMode(newPrefs.theme)
        super.onCreate()
        // getInstance returns null until this point, and every companion helper dereferences it
        // with !!.
        instance = this

        Network.init(this)

        FirebaseApp.initializeApp(this)

        // Notification channels exist only on API 26 and later, which matches the RequiresApi
        // annotation on the helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes from
        // secondary dex files can load.
        MultiDex.install(this)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels() {
        AlertHelper.get().createNotificationChannel("current_trip", "Changement d'état course suivie")
        AlertHelper.get().createNotificationChannel("other_trip", "Changement d'état autres courses")
        AlertHelper.get().createMainNotificationChannel("main_app", "Information Allexi", NotificationManager.IMPORTANCE_DEFAULT)
    }


    companion object {

        const val TAG = "MainApplication"

        /**
         * Stays null until onCreate assigns it; the top-level prefs property relies on this.
         */
        var prefs: Prefs? = null

        internal var instance: MainApplication? = null

        fun getInstance(): MainApplication? {
            return instance
        }

        /**
         * A finished Thread cannot be started again, so a new instance replaces any dead one.
         * requestCards then runs on whichever thread is current, whether new or already running.
         * Errors, including a null instance before onCreate, are logged and never rethrown.
         */
        fun runCheckCardThread() {
            try {
                if (getInstance()!!.checkCardThread == null || !getInstance()!!.checkCardThread!!.isAlive) {
                    Utils.logw(TAG, "Démarrage du thread CheckCardThread...")
                    getInstance()!!.checkCardThread = CheckCardThread()
                    getInstance()!!.checkCardThread!!.start()
                } else {
                    Utils.logw(TAG, "CheckCardThread est déjà en cours d'exécution")
                }
                getInstance()!!.checkCardThread!!.requestCards()
            } catch (e: IllegalStateException) {
                Utils.loge(TAG, "Impossible de démarrer le thread CheckCardThread : radar est déjà en cours d'exécution")
            } catch (e: Exception) {
                Utils.loge(TAG, "Impossible de démarrer le thread CheckCardThread : " + e.message)
            }

        }

        fun stopCheckCardThread() {
            val thread = getInstance()!!.checkCardThread
            if (thread != null) {
                Utils.logw(TAG, "Arrêt du thread CheckCardThread...")
                // Shutdown is a queued CtShutdown command, not an interrupt; the field keeps the
                // thread, so runCheckCardThread later decides whether to restart it by calling
                // isAlive.
                thread.fromThreadCommands.add(Command(CommandType.CtShutdown, null))
            } else Utils.loge(TAG, "Impossible d'arrêter le thread CheckCardThread, il n'existe pas")
        }
    }
}
