/*
 * Shared test helpers for the booking tests, all acting through the app's own screens. start()
 * logs in with the seed account, and openOrder() picks the "Maison" and "Travail" favourites and
 * opens the order panel. order(), chooseDate() and popupItems() complete the order. push() and
 * poll() feed trip changes as the push service or the poller would, booking() reads the server's
 * copy, and markers() and lines() read what the map holds. Each step runs the looper for a fixed
 * time so queued work finishes before the next step.
 */
package fr.calnofen.allexi.main

import android.app.Dialog
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.fcm.ListenerService

import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.URL
import java.util.Calendar

/** The steps the booking tests share, taken through the app's own screens (test support only). */
internal object BookingSteps {

    /** The app started and logged in with the seed account: its main screen. */
    fun start(): BaseActivity = AppStart.startAndLogIn()[0] as BaseActivity

    fun texts(view: View) = AppStart.visibleTexts(view)

    fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The shown views of [type] under [root], lists laid out (Robolectric lays out no pager page). */
    fun <T : View> views(root: View, type: Class<T>, shownOnly: Boolean = true): List<T> {
        // Collects depth first; with shownOnly, a hidden view's whole subtree is skipped.
        val found = ArrayList<T>()
        fun walk(v: View) {
            if (shownOnly && !v.isShown) return
            if (type.isInstance(v)) found.add(type.cast(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        found.filterIsInstance<RecyclerView>().forEach {
            // Each RecyclerView found is measured exactly at 1080x2000 px and laid out, so it
            // creates row children that row() can read.
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 1080, 2000)
        }
        return found
    }

    /** The row of a shown list (not a pager's) whose texts contain [text]. */
    fun row(root: View, text: String): View = views(root, RecyclerView::class.java).filter { it.parent !is ViewPager2 }.flatMap { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }.first { texts(it).any { t -> t.contains(text) } }

    /** Picks the favourite [name] for the departure (R.id.depart) or the destination (R.id.arrivee) in the search's favourites tab. */
    fun pickFavourite(main: BaseActivity, field: Int, name: String) {
        main.findViewById<View>(field).performClick()
        AppStart.runLooper(800)
        // Tab index 3 is taken as the favourites tab.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        AppStart.runLooper(800)
        row(main.findViewById(R.id.container), name).findViewById<View>(R.id.layout_autocomplete).performClick()
        AppStart.runLooper(1500)
    }

    /**
     * Returns null when no fragment has that tag or its dialog is not created.
     */
    fun dialog(main: BaseActivity, tag: String): Dialog? =
        (main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog

    /** Home to work, the order panel opened by [button] (now or later); the pick-up point dialog keeps the place. */
    fun openOrder(main: BaseActivity, button: Int = R.id.button_commander_now) {
        pickFavourite(main, R.id.depart, "Maison")
        pickFavourite(main, R.id.arrivee, "Travail")
        main.findViewById<View>(button).performClick()
        AppStart.runLooper(2000)
        // The pick-up point dialog appears only sometimes, so it is tapped only when present.
        dialog(main, "dialog_poi")?.findViewById<View>(R.id.current_place)?.performClick()
        AppStart.runLooper(300)
    }

    /** The date dialog of a reservation: the day of [at] on the date page, next, its time, OK. */
    fun chooseDate(main: BaseActivity, at: Calendar) {
        val dialog = dialog(main, "DateSelectDialog")!!
        // Calendar.MONTH and DatePicker both count months from zero, so the value passes through
        // unchanged.
        views(dialog.window!!.decorView, DatePicker::class.java).first().updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
        // The first tap moves to the time page, and the second tap confirms.
        dialog.findViewById<View>(R.id.btn_right).performClick()
        AppStart.runLooper(500)
        views(dialog.window!!.decorView, TimePicker::class.java).first().apply {
            hour = at[Calendar.HOUR_OF_DAY]
            minute = at[Calendar.MINUTE]
        }
        dialog.findViewById<View>(R.id.btn_right).performClick()
        AppStart.runLooper(1500)
    }

    /** The items of the popup menu on screen; [pick] taps the one titled so. */
    fun popupItems(pick: String? = null): List<String> {
        // shownOnly is false because the popup's content view counts as not shown in the walk.
        val list = views(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, ListView::class.java, false).first()
        // The adapter items are MenuItems, so the titles come from the menu.
        val titles = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() }
        // Clicks the row built by the adapter at the index of the given title.
        if (pick != null) titles.indexOf(pick).let { list.performItemClick(list.adapter.getView(it, null, list), it, list.adapter.getItemId(it)) }
        return titles
    }

    fun order(main: BaseActivity) {
        main.findViewById<View>(R.id.order_layout).performClick()
        AppStart.runLooper(3000)
    }

    /** A taxi ordered now from home to work; the screen waits for a taxi. */
    fun orderNow(main: BaseActivity) {
        openOrder(main)
        order(main)
    }

    /** The booking as the server holds it, in the form the bookings list gives. */
    fun booking(id: Int) = JSONObject(URL("${BuildConfig.SERVER_URL}/control/bookings/$id").readText())

    /** The push message dispatch sends for a booking change, received by the app's messaging service. */
    fun push(bookingJson: String) {
        // Each push uses a fresh ListenerService, and the data map uses action "TRIP_CHANGE" with
        // the booking JSON as the message.
        Robolectric.buildService(ListenerService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app").addData("action", "TRIP_CHANGE").addData("message", bookingJson).build()
        )
        AppStart.runLooper(2000)
    }

    /** The trip poller's next round (what its timer does). */
    fun poll() {
        // Queues a command on the application's trip-state thread; the !! calls throw if the app
        // or the thread is missing.
        MainApplication.getInstance()!!.checkCommingTripsStateThread!!.addCommand()
        AppStart.runLooper(2500)
    }

    /** What the map stand-in holds (it draws nothing): its markers or its lines. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> onMap(field: String) =
        GoogleMap::class.java.getDeclaredField(field).apply { isAccessible = true }.get(CommandFragment.instance.mMap) as List<T>

    fun markers(): List<Marker> = onMap("markers")

    fun lines(): List<Polyline> = onMap("polylines")

    fun text(main: BaseActivity, id: Int): String = main.findViewById<TextView>(id).text.toString()
}
