/*
 * Inserts a one-hour booking event into the primary calendar of the selected Google account
 * through the Calendar API. A single shared instance comes from getInstance. It holds an OAuth2
 * credential, restored from the saved account name, and the model queued by addEvent. When no
 * account is selected, send starts the account-picking flow; otherwise it runs MakeRequestTask,
 * which builds and inserts the event in doInBackground. If the insert fails with a recoverable
 * authorization error, the task opens the consent screen on the current activity with
 * REQUEST_AUTHORIZATION.
 */
package fr.calnofen.allexi.components

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.DateTime
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.calendar.CalendarScopes
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventDateTime
import fr.alloangerstaxi.android.BuildConfig
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.utils.CalendarModel
import fr.calnofen.allexi.utils.CoroutinesAsyncTask
import fr.calnofen.allexi.utils.Utils
import java.io.IOException
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The constructor is private so that getInstance controls creation; mActivity is reassigned there
 * and read again each time a task or intent needs a host activity.
 */
class CalendarHelper private constructor(private var mActivity: Activity) {

    private var mCredential: GoogleAccountCredential? = null
    /**
     * Only the latest model is kept, because each addEvent call overwrites the previous one. While
     * it is null the task logs an error and inserts nothing.
     */
    private var mCalendarModel: CalendarModel? = null

    init {

        getCalendar()

    }

    /**
     * Only stores the model; nothing reaches the calendar until send is called.
     */
    fun addEvent(calendarModel: CalendarModel) {
        this.mCalendarModel = calendarModel
    }

    /**
     * No retry is queued: without a selected account this only starts the picker or the permission
     * request. The account must be set with selectCalendarAccount and send called again before the
     * event is inserted.
     */
    fun send() {

        if (mCredential?.selectedAccountName == null) {
            chooseAccount()
        } else {
            MakeRequestTask(mCredential, mCalendarModel).execute()
        }

    }

    fun selectCalendarAccount(accountName: String) {
        // Sets the account on the in-memory credential only; nothing here writes it back under
        // PREF_ACCOUNT_NAME.
        mCredential!!.selectedAccountName = accountName
    }

    fun chooseAccount() {

        // If GET_ACCOUNTS is granted, the account picker opens and answers with
        // REQUEST_ACCOUNT_PICKER. Otherwise the permission is requested with
        // REQUEST_ACCOUNT_PERMISSION and no picker is shown in this call.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

            // Launches the intent
            val intent = mCredential!!.newChooseAccountIntent()
            mActivity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER)

        } else {

            // Asks permissions
            val permissions = arrayOf(Manifest.permission.GET_ACCOUNTS)
            ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_ACCOUNT_PERMISSION)

        }

    }

    /**
     * Runs once from init. The saved account name, null when never stored, decides whether send
     * can go straight to the request.
     */
    private fun getCalendar() {

        // Initialize credentials.
        mCredential = GoogleAccountCredential.usingOAuth2(mActivity.applicationContext, Arrays.asList(*CalendarHelper.SCOPES))
                .setBackOff(ExponentialBackOff())
                .setSelectedAccountName(BaseActivity.mPreferences.getString(PREF_ACCOUNT_NAME, null))

    }

    /**
     * An inner class, so each step reads mActivity when it runs and so uses the activity last
     * passed to getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class MakeRequestTask internal constructor(credential: GoogleAccountCredential?, private val calendarModel: CalendarModel?) : CoroutinesAsyncTask<Void, Void, String>("Calendar") {

        private val mService: com.google.api.services.calendar.Calendar
        private var mLastError: Exception? = null

        /**
         * The service client is built on the thread that called send, with the credential and
         * model captured when the task was created.
         */
        init {
            val transport = NetHttpTransport()
            val jsonFactory = JacksonFactory.getDefaultInstance()
            val appName = Utils.getApplicationName(mActivity)
            Utils.logw("CalendarHelper", "Application name : $appName")
            mService = com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential)
                    .setApplicationName(appName)
                    .setRootUrl(BuildConfig.SERVER_URL)
                    .build()
        }

        /**
         * Background task to call Google Calendar API.
         *
         * @param params no parameters needed for this task.
         */
        public override fun doInBackground(vararg params: Void): String {
            try {
                return addDataFromApi()
            } catch (e: Exception) {
                // Any failure is kept in mLastError and the task is cancelled with an empty
                // result, so onCancelled can decide whether the user must grant access.
                mLastError = e
                cancel(true)
                return ""
            }

        }

        /**
         * Inserts the booking as an event in the primary calendar.
         *
         * @return id of the created event.
         * @throws IOException
         */
        @Throws(IOException::class)
        private fun addDataFromApi(): String {

            // Returns an empty id instead of throwing when no model was queued.
            val calendarModel = this.calendarModel ?: run {
                Utils.loge("CalendarHelper", "Impossible d'ajouter la réservation au calendrier")
                return ""
            }

            // A null destination gives a description holding only the automatic-creation note,
            // which then starts with two line breaks.
            var description = if (calendarModel.toAddress != null) {
                "Adresse de destination : " + calendarModel.toAddress
            } else {
                ""
            }

            description += "\n\n" + "Cet événement a été créé automatiquement par l'application " + Utils.getApplicationName(mActivity) + "."

            val event = Event()
                    .setSummary(Utils.getApplicationName(mActivity) + " - Réservation d'un Taxi")
                    .setLocation(calendarModel.fromAddress)
                    .setDescription(description)

            val timeZone = TimeZone.getDefault()

            // Heure de début
            val startDate = DateTime(calendarModel.date)
            event.start = EventDateTime()
                    .setDateTime(startDate)
                    .setTimeZone(timeZone.id)

            // The end is the start plus one hour in the default time zone; for example, a start at
            // 23:30 gives an end at 00:30 on the next day.
            val calendar = Calendar.getInstance()
            calendar.time = Date(calendarModel.date)
            calendar.add(Calendar.HOUR_OF_DAY, 1)

            // Heure de fin (qui correspond à la date de début + 1h)
            val endDate = DateTime(calendar.timeInMillis)
            event.end = EventDateTime()
                    .setDateTime(endDate)
                    .setTimeZone(timeZone.id)

            Utils.logw("CalendarHelper", "event = $event")

            // Inserts into the account's primary calendar. An IOException here, including
            // UserRecoverableAuthIOException, propagates to doInBackground.
            val responseEvent = mService.events().insert("primary", event).execute()
            Utils.logi("CalendarHelper", "Calendar event created : " + responseEvent.htmlLink)

            return responseEvent.id
        }

        public override fun onPreExecute() {}

        public override fun onPostExecute(output: String) {
            Utils.logi("CalendarHelper", "onPostExecute : " + output)
        }

        public override fun onCancelled(output: String) {
            Utils.loge("CalendarHelper", "Calendar onCancelled : " + mLastError?.message)

            // Only a recoverable authorization error leads to a step the user sees; any other
            // error is just logged.
            if (mLastError is UserRecoverableAuthIOException) {
                mActivity.startActivityForResult(
                        (mLastError as UserRecoverableAuthIOException).intent,
                        REQUEST_AUTHORIZATION)
            }
        }
    }

    companion object {

        const val PREF_ACCOUNT_NAME = "accountName"
        private val SCOPES = arrayOf(CalendarScopes.CALENDAR)

        const val REQUEST_ACCOUNT_PERMISSION = 4
        const val REQUEST_ACCOUNT_PICKER = 1002
        const val REQUEST_AUTHORIZATION = 1001


        /**
         * Holds the single instance, with the activity it was last given, for as long as the class
         * stays loaded.
         */
        private var mInstance: CalendarHelper? = null

        /**
         * The latest activity passed replaces the previous one, while the pending model and the
         * credential are kept.
         */
        fun getInstance(activity: Activity): CalendarHelper {
            if (mInstance == null) {
                mInstance = CalendarHelper(activity)
            } else {
                mInstance!!.mActivity = activity
            }

            return mInstance!!
        }
    }

}
