/*
 * Gives the main-screen tests the phone-side behaviour they need under Robolectric. It provides
 * shadows for Geocoder, the job scheduler and Filter, a Google sign-in token and a contacts
 * provider, plus helpers for the phone's position, looper waits, map markers, search rows and
 * server calls as the seed account. Geocoder addresses and contact rows live in companion lists
 * that tests fill before starting the app; nothing in this file clears them. The shadows take
 * effect only in classes that name them in @Config.
 */
package fr.calnofen.allexi.main

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.Filter

import androidx.core.app.JobIntentService
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

import java.net.HttpURLConnection
import java.util.Base64
import java.util.Locale

/*
 * The phone's side for the main-screen tests, where Robolectric's host differs from a phone: the
 * geocoder (Robolectric's answers per Geocoder object, and the app makes one for each lookup), the
 * contacts, the system running the work of a JobIntentService (Robolectric's JobScheduler only
 * records it), Filter's own worker thread (Robolectric's filters on the caller's thread) and the
 * token of Google Play services' sign-in (PhoneGoogleAuth, absent here).
 * Used with @Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN).
 */

const val PHONE_SCREEN = "w392dp-h850dp-xxhdpi"

/** The phone's geocoder: the addresses a test gives it, within 300 m of a point, nearest first. */
@Implements(Geocoder::class)
class PhoneGeocoder {
    /**
     * The list sits in the companion so that every Geocoder the app creates answers from the same
     * addresses.
     */
    companion object {
        val addresses = ArrayList<Address>()

        @JvmStatic
        @Implementation
        fun isPresent() = true

        fun add(number: String?, street: String, zip: String, city: String, lat: Double, lng: Double) {
            addresses.add(Address(Locale.FRANCE).apply {
                subThoroughfare = number
                thoroughfare = street
                postalCode = zip
                locality = city
                latitude = lat
                longitude = lng
                // A null number is left out of the line; with a number it reads number, street,
                // comma, zip and city.
                setAddressLine(0, listOfNotNull(number, street).joinToString(" ") + ", $zip $city")
            })
        }

        /**
         * distanceBetween writes the distance in metres into the first cell of the array it is
         * given.
         */
        private fun metres(a: Address, lat: Double, lng: Double) =
            FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, lat, lng, it) }[0]
    }

    /**
     * Keeps the addresses within 300 m of the point, nearest first and at most max; far from all
     * of them it returns an empty list.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        addresses.filter { metres(it, lat, lng) <= 300 }.sortedBy { metres(it, lat, lng) }.take(max)

    /**
     * A name matches when it contains the street, so any query naming the street finds it whatever
     * the number.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int): List<Address> = addresses.filter { name.contains(it.thoroughfare) }.take(max)

    /**
     * The listener form answers at once, on the caller's thread, with the same result.
     */
    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(getFromLocationName(name, max))
}

/**
 * The system running the work given to a JobIntentService, on the main looper (Robolectric hands a
 * ResultReceiver's result over on the sender's thread, where Android posts it to its handler).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class SystemJobs : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        val service = Robolectric.buildService(Class.forName(job.service.className).asSubclass(JobIntentService::class.java)).create().get()
        val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        Handler(Looper.getMainLooper()).post { handle.invoke(service, work.intent) }
        return super.enqueue(job, work)
    }
}

/** Android's own Filter, which filters on its worker thread. */
@Implements(Filter::class)
class PhoneFilter

/**
 * A plain stand-in of Google Play services' sign-in: the token of the chosen Google account that
 * GoogleAccountCredential asks for, "agenda." and the account's name in URL-safe Base64, the form
 * the server replacement's calendar (Calendars) takes.
 */
@Implements(GoogleAuthUtil::class)
class PhoneGoogleAuth {
    companion object {
        /**
         * The token is "agenda." followed by the account name in URL-safe Base64, padding kept.
         */
        @JvmStatic
        @Implementation
        fun getToken(context: Context, accountName: String, scope: String) = "agenda." + Base64.getUrlEncoder().encodeToString(accountName.toByteArray())
    }
}

/** The phone's contacts: postal addresses with the contact's name. */
class PhoneContacts : ContentProvider() {
    companion object {
        /**
         * Each row holds the formatted address and then the display name, matching the cursor's
         * two columns.
         */
        val rows = ArrayList<Array<String>>()
    }

    override fun onCreate() = true
    /**
     * URI, projection, selection and sort are ignored, so every query returns all rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, ContactsContract.Contacts.DISPLAY_NAME))
            .apply { rows.forEach { addRow(it) } }
    /**
     * No type is given and nothing is inserted, deleted or updated; only query returns data.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Location granted, and the phone's last position here. */
fun phoneAt(lat: Double, lng: Double) {
    val app = RuntimeEnvironment.getApplication()
    // Both location permissions are granted first, and the fix carries the current time as its
    // timestamp.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
}

/** Runs the main looper until [done] holds (at most [millis]); returns whether it does. */
fun waitFor(millis: Long = 5000, done: () -> Boolean): Boolean {
    // The condition is checked once more after the deadline, so a result that became true in the
    // last looper run still counts; each turn runs the looper for 100 ms.
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) AppStart.runLooper(100)
    return done()
}

/** What the map shows: the markers the map stand-in keeps (taxis have no title). */
@Suppress("UNCHECKED_CAST")
fun GoogleMap.markers(): List<Marker> =
    ArrayList(GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(this) as List<Marker>)

/** The rows of a search tab. */
fun rowsOf(page: Fragment?): List<View> {
    // A missing page, view or list gives an empty list, and rows with no view holder are skipped,
    // so only bound rows come back.
    val list = page?.view?.findViewById<RecyclerView>(R.id.recycler_view_search) ?: return emptyList()
    return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
}

/** A call to the server as the seed account, from another client (the web site, another phone). */
fun asSeedUser(method: String, path: String, json: String? = null): String {
    val connection = java.net.URL(LocalServer.SERVER_URL + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    // Every call sends Basic authentication for the seed account, so it acts as that user without
    // going through the app's login.
    connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("test@example.com:Test1234".toByteArray()))
    if (json != null) {
        connection.doOutput = true
        // Only JSON bodies are sent; without json the request has no body.
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
    }
    // inputStream throws on an error status, so a refused call fails the test; the reply is
    // decoded as UTF-8.
    return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
}
