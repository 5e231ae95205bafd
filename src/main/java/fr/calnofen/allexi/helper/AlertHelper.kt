/*
 * Posts trip state-change notifications through one shared, lazily created instance. The instance
 * keeps one running alert and decides how long each alert sounds. init(type) stores the type and
 * derives a duration and sound from it. start then checks the preference and compares the new
 * duration against the running alert before addNotification builds and posts the notification.
 * addNotification can also queue a delayed label update and calls scheduleStop, which arms a Timer
 * that later calls stop. The channel methods create or inspect Android 8+ channels with the
 * instance's current sound. notifyMgr is fetched by whichever method first needs it, so stop and
 * cancel do nothing to notifications until then.
 */
package fr.calnofen.allexi.helper

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.app.NotificationCompat
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.main.prefs
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import java.util.Timer
import java.util.TimerTask

class AlertHelper {

    companion object {
        const val TAG: String = "AlertHelper"

        /**
         * These type constants are also the ids passed to notify and cancel, so each type shows at
         * most one notification and a later post of the same type replaces it.
         */
        const val TYPE_CURRENT_TRIP_STATE_CHANGE: Int = 437649
        const val TYPE_OTHER_TRIP_STATE_CHANGE: Int = 437650

        private var instance: AlertHelper? = null

        /**
         * start compares these values numerically: a higher value preempts a running lower one,
         * e.g. UNLIMITED (2) replaces a running NOTIFICATION (0) alert, but an equal or lower one
         * is dropped; scheduleStop has no branch for POP_UP, so no timer is armed for it.
         */
        object SoundDuration {
            const val NOTIFICATION: Int = 0
            const val FIVE_SECONDS: Int = 1
            const val UNLIMITED: Int = 2
            const val POP_UP: Int = 3
        }

        /**
         * Returns the shared instance without touching its type, so it keeps whatever type the
         * last init call stored.
         */
        fun get() = instance ?: AlertHelper().also {
            instance = it
        }

        /**
         * Reconfigures the shared instance, so an init for another type changes what every later
         * start on the singleton posts.
         */
        fun init(type: Int? = null) = (instance ?: AlertHelper().also {
            instance = it
        }).apply {
            init(type)
        }
    }

    private var type: Int? = null
    /**
     * Starts at 0 (SoundDuration.NOTIFICATION), so the constructor's sound is the default
     * notification URI until setDurationAndSound runs.
     */
    private var duration: Int = 0
    private var sound: String

    private var notifyMgr: NotificationManager? = null
    private var timer: Timer? = null

    private val defaultRingtone: Uri by lazy {
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    }

    private val defaultNotification: Uri by lazy {
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }

    /**
     * runningType and runningDuration describe the alert posted and not yet stopped; start sets
     * both together and stop clears both, so null means idle.
     */
    private var runningType: Int? = null
    private var runningDuration: Int? = null

    init {
        sound = getDefaultSound(duration)
    }

    private fun init(type: Int?) {
        this.type = type
        // An unknown type is still stored after the log, and addNotification later returns without
        // posting anything for it.
        when (type) {
            TYPE_CURRENT_TRIP_STATE_CHANGE -> setDurationAndSound()
            TYPE_OTHER_TRIP_STATE_CHANGE -> setDurationAndSound()
            else -> Utils.loge(TAG, "Type non connu")
        }
    }

    fun start(
        context: Context,
        booking: TripList.Booking? = null,
        state: String? = null,
        progressing: Boolean = false
    ) {
        type?.also { type ->

            if (!prefs.notifications) {
                Utils.logw(TAG, "Notifications désactivées")
                return
            }

            Utils.logi(TAG, "Alert start type $type")

            // With nothing running the alert is taken as is; otherwise only a strictly longer
            // duration stops and replaces it. For example, a second NOTIFICATION-length alert that
            // arrives within the 5 s window of the first is dropped, because 0 > 0 is false.
            if (runningType == null) {
                runningType = type
                runningDuration = duration
            } else if (duration > runningDuration!!) {
                Utils.logi(TAG, "duration $duration > runningDuration $runningDuration")
                stop()
                runningType = type
                runningDuration = duration
            } else return

            // runningDuration is non-null here because both branches that reach this line have
            // just assigned it.
            addNotification(type, runningDuration!!, context, booking, state, progressing)
        }
    }

    /**
     * Affiche une notification
     */
    private fun addNotification(
        type: Int,
        duration: Int,
        context: Context,
        booking: TripList.Booking?,
        state: String?,
        progressing: Boolean
    ) {
        // title stays null unless the booking has both a non-blank axygestId and a destination;
        // then only state appears, as the content title.
        var title: String? = null
        // These channel ids match the ones updateNotificationChannel maps to, and they must exist
        // as channels on Android 8+ for the post to show.
        val channelId = when (type) {
            TYPE_CURRENT_TRIP_STATE_CHANGE -> {
                if (booking != null && !booking.axygestId.isNullOrBlank() && !booking.destination.isNullOrBlank()) {
                    title =
                        String.format(
                            context.getString(R.string.alert_current_trip),
                            booking.axygestId,
                            booking.destination
                        )
                }
                "current_trip"
            }

            TYPE_OTHER_TRIP_STATE_CHANGE -> {
                if (booking != null && !booking.axygestId.isNullOrBlank() && !booking.destination.isNullOrBlank()) {
                    title = String.format(
                        context.getString(R.string.alert_other_trip),
                        booking.axygestId,
                        booking.destination
                    )
                }
                "other_trip"
            }

            else -> {
                return
            }
        }

        // On Android 8+ the channel's own sound and importance override setSound and setPriority
        // here. The vibration pattern alternates wait and vibrate times in milliseconds.
        val notif = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setColor(Color.parseColor("#f39100"))
            .setContentTitle(state)
            .setOnlyAlertOnce(false)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(Uri.parse(sound))
            .setVibrate(longArrayOf(100, 100, 100, 100, 1000))
            .setContentIntent(getContentPendingIntent(context, BaseActivity::class.java, type))
            .setPriority(getImportance(type, context))

        // The same title becomes both the collapsed text and the expanded big text.
        title?. also { string ->
            notif.setStyle(NotificationCompat.BigTextStyle().bigText(string)).setContentText(string)
        }

        // A progressing alert shows an indeterminate bar and is ongoing, so it can't be swiped
        // away; otherwise both are explicitly cleared.
        if (progressing) {
            notif.setProgress(100, 0, true)
            notif.setOngoing(true)
        } else {
            notif.setProgress(0, 0, false)
            notif.setOngoing(false)
        }

        if (notifyMgr == null) {
            notifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        // FLAG_INSISTENT repeats the sound until the notification is canceled. It is added only
        // for durations above 0 (FIVE_SECONDS, UNLIMITED, POP_UP), and for UNLIMITED only an
        // explicit stop or cancel ends it.
        notif.build().also { builtNotification: Notification? ->
            if (duration > 0){
                builtNotification?. also {
                    it.flags = it.flags or Notification.FLAG_INSISTENT
                }
            }
            notifyMgr?. notify(type, builtNotification)
        }

        // Any pending countdown is removed first, so each progressing post restarts a single 60 s
        // countdown on the main thread.
        if (progressing) {
            mTakingTime?. also {
                it.removeCallbacks(mRunnableTakingTime)
            }
            mTakingTime = Handler(Looper.getMainLooper())
            mTakingTime?. postDelayed(mRunnableTakingTime, 60000)
        }

        scheduleStop(duration, type)
    }

    private var mTakingTime: Handler? = null
    /**
     * After the 60 s delay, and only while the app runs, this replaces the command screen's label
     * on the UI thread. Only cancel and cancelAll remove it; stop does not.
     */
    private val mRunnableTakingTime = Runnable {
        if (Variables.IS_APP_RUNNING) {
            CommandFragment.runOnUI {
                CommandFragment.instance.mLibelle?.text =
                    CommandFragment.instance.getString(R.string.search_taking_time)
            }
        }
    }

    /**
     * Création d'un PendingIntent
     */
    private fun getContentPendingIntent(context: Context, redirectClass: Class<*>, type: Int): PendingIntent {
        // With CLEAR_TOP and SINGLE_TOP, an existing BaseActivity has the activities above it
        // cleared and gets the intent through onNewIntent, with the type extra telling it which
        // alert was tapped.
        val intent = Intent(context, redirectClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("type", type)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        // Both types use the same request code and intent target, so FLAG_UPDATE_CURRENT rewrites
        // the one shared PendingIntent's extras, and every posted notification carries the type of
        // the latest post.
        return PendingIntent.getActivity(context, 0x6a, intent, flags)
    }

    /**
     * Programme l'arrêt de l'alerte
     * @param duration Le type de durée de la sonnerie (SoundDuration)
     */
    private fun scheduleStop(duration: Int, type: Int) {
        // FIVE_SECONDS and NOTIFICATION both stop after 5000 ms on the Timer's background thread,
        // clearing the captured type. Each call replaces the timer reference, so stop cancels only
        // the most recent timer.
        when (duration) {
            SoundDuration.UNLIMITED -> return
            SoundDuration.FIVE_SECONDS -> {
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        Utils.logd(TAG, "Timer stop 5000 type $type")
                        stop(type)
                    }
                }, 5000)
            }
            SoundDuration.NOTIFICATION -> {
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        Utils.logd(TAG, "Timer stop 3500 type $type")
                        stop(type)
                    }
                }, 5000)
            }
        }
    }

    /**
     * Only opens the system settings screen for the mapped channel; the channel name is used just
     * in the log. Below Android 8 it only fetches the manager.
     */
    fun updateNotificationChannel(context: Context, prefStr: String) {

        if (notifyMgr == null) {
            notifyMgr =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val pair = when (prefStr) {
                "current_trip_sound" -> Pair("current_trip", "Changement d'état course suivie")
                "other_trip_sound" -> Pair("other_trip", "Changement d'état autres courses")
                else -> Pair("main_app", "Information Allexi")
            }

            Utils.logw(
                TAG,
                "updateNotificationChannel - channelId = " + pair.first + ", channelName = " + pair.second
            )

            openNotificationChannelSettings(context, pair.first)
        }
    }

    /**
     * ACTION_CHANNEL_NOTIFICATION_SETTINGS and EXTRA_CHANNEL_ID are Android 8+ settings, reached
     * here only through the version check in updateNotificationChannel.
     */
    private fun openNotificationChannelSettings(context: Context, channelId: String) {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        context.startActivity(intent)
    }

    fun getNotificationChannelSound(context: Context, notificationChannelId: String): Uri? {

        if (notifyMgr == null) {
            notifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        // Null when no channel has that id; the returned value is the channel's current sound,
        // which the user may have changed in settings.
        return notifyMgr?.getNotificationChannel(notificationChannelId)?.sound
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun deleteNotificationChannel(notificationChannelId: String) {
        // Does nothing below Android 8 or before any method has fetched notifyMgr.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        notifyMgr?.deleteNotificationChannel(notificationChannelId)
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(notificationChannelId: String, notificationChannelName: String) {

        if (notifyMgr == null) {
            notifyMgr =
                MainApplication.instance?.applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        var createChannel = true

        // The return inside forEach is non-local, so the first matching id exits
        // createNotificationChannel entirely and an existing channel is left as it is.
        notifyMgr?.notificationChannels?.forEach { notificationChannel ->
            notificationChannel?.apply {
                if (id == notificationChannelId) {
                    createChannel = false
                    return
                }
            }
        }

        if (createChannel) {
            Utils.logw(TAG, "Création du notification channel $notificationChannelName")
            NotificationChannel(
                notificationChannelId,
                notificationChannelName,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setShowBadge(true)

                enableLights(true)
                enableVibration(true)

                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                // Android keeps an existing channel's settings, so this sound applies only when
                // the channel is first created. It is the default notification URI unless init has
                // already set a ringtone-length duration.
                setSound(Uri.parse(this@AlertHelper.sound), audioAttributes)
                lightColor = Color.rgb(255, 87, 34) // Orange color
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                notifyMgr?.createNotificationChannel(this)
            }
        }
    }

    /**
     * @param notificationChannelId  exemple : main
     * @param notificationChannelName exemple : Information
     * @param importance i.e. NotificationManager.IMPORTANCE_MIN
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createMainNotificationChannel(notificationChannelId: String, notificationChannelName: String, importance: Int) {

        if (notifyMgr == null) {
            notifyMgr =
                MainApplication.instance?.applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        var createChannel = true
        // Unlike createNotificationChannel, this scans every channel without exiting early before
        // deciding.
        notifyMgr?.notificationChannels?.forEach {
            if (it?.id == notificationChannelId) {
                createChannel = false
            }
        }

        if (createChannel) {
            Utils.logw(TAG, "Création du notification channel $notificationChannelName")
            NotificationChannel(notificationChannelId, notificationChannelName, importance).apply {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                description = "Information"
                enableLights(true)
                setSound(Uri.parse(this@AlertHelper.sound), audioAttributes)
                lightColor = Color.parseColor("#FF5722") // Orange color
                vibrationPattern = longArrayOf(0, 200, 100, 200)
                enableVibration(true)
                notifyMgr?.createNotificationChannel(this)
            }
        }
    }

    /**
     * canShowNotification has side effects, sending an intent and waking the screen, so computing
     * the priority also triggers them.
     */
    private fun getImportance(type: Int, context: Context) =
        if (canShowNotification(type, context)) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_DEFAULT

    /**
     * Alert Stop, cancels the notification of the given type and the stop timer
     */
    fun stop(type: Int? = runningType) {
        Utils.loge(TAG, "Alert Stop")
        type?.also { notifyMgr?.cancel(it) }
        runningType = null
        runningDuration = null
        timer?.cancel()
    }

    /**
     * Alert Cancel, cancel to stop just choosen notification make by notify(id, notif)
     * @param type i.e. AlertHelper.TYPE_CURRENT_TRIP_STATE_CHANGE or AlertHelper.TYPE_OTHER_TRIP_STATE_CHANGE
     */
    fun cancel(type: Int? = runningType) {
        Utils.loge(TAG, "Alert Cancel")
        type?.also { notifyMgr?.cancel(it) }
        mTakingTime?.removeCallbacks(mRunnableTakingTime)
        stop()
    }

    /**
     * Clears every notification this app posted through notifyMgr, the taking-time callback and
     * the running state.
     */
    fun cancelAll() {
        notifyMgr?.cancelAll()
        mTakingTime?.removeCallbacks(mRunnableTakingTime)
        stop()
    }

    private fun setDurationAndSound(){
        duration = getDefaultDuration(type)
        sound = getDefaultSound(duration)
    }

    /**
     * Both known types map to NOTIFICATION, so setDurationAndSound gives duration 0 with the
     * default notification sound: no insistent flag and a 5 s stop timer.
     */
    private fun getDefaultDuration(type: Int?) = when(type){
        TYPE_CURRENT_TRIP_STATE_CHANGE -> SoundDuration.NOTIFICATION
        TYPE_OTHER_TRIP_STATE_CHANGE -> SoundDuration.NOTIFICATION
        else -> SoundDuration.FIVE_SECONDS
    }

    private fun getDefaultSound(duration: Int) = when(duration){
        SoundDuration.NOTIFICATION -> defaultNotification.toString()
        else -> defaultRingtone.toString()
    }

    /**
     * A non-Activity context or an unknown type gives false, i.e. PRIORITY_DEFAULT. For known
     * types it sends a service PendingIntent, wakes the screen, and returns false only for the
     * current-trip type while CommandFragment.IN_MAIN_APP is true.
     */
    private fun canShowNotification(type: Int, context: Context): Boolean {

        if (context !is Activity) return false

        when (type) {
            TYPE_CURRENT_TRIP_STATE_CHANGE, TYPE_OTHER_TRIP_STATE_CHANGE -> {
                val pendingIntent = Intent(context, BaseActivity::class.java).run {
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_CANCEL_CURRENT
                    }
                    PendingIntent.getService(context, 0, this, flag)
                }
                try {
                    pendingIntent?. send()
                } catch (e: PendingIntent.CanceledException) {
                    e.printStackTrace()
                }

                Utils.wakeUpScreen(context)

                Utils.logw(TAG, "IN_MAIN_APP = " + CommandFragment.IN_MAIN_APP + " - type = " + TYPE_CURRENT_TRIP_STATE_CHANGE)

                if (CommandFragment.IN_MAIN_APP && type == TYPE_CURRENT_TRIP_STATE_CHANGE) {
                    Utils.logw(TAG, "La notification n'est pas affichée")
                    return false
                }
                return true
            }
        }
        return false
    }
}
