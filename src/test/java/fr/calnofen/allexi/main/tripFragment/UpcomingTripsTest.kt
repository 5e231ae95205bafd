/*
 * Reserves eleven trips on the following days, logs in, and checks that the upcoming list loads
 * ten, fetches the eleventh when scrolled to its end, and, after a refresh, shows a taxi ordered
 * for now at state 6 first. It then opens the details of the soonest reservation and cancels it,
 * checking the server status and the row count. The drawer is opened before the trips item is
 * clicked.
 */
package fr.calnofen.allexi.main.tripFragment

import android.view.View

import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.asSeedUser

import localserver.LocalServer

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UpcomingTripsTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun listsPagesRefreshesShowsDetailsAndCancelsTheUpcomingTrips() {
        LocalServer.start()
        // Makes one reservation per day from 1 to 11 days ahead, with the ids kept in order so
        // booked[0] is the soonest.
        val booked = (1L..11L).map { reserve("${LocalDate.now().plusDays(it)} 10:00:00") }
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        BaseActivity.mDrawerLayout.openDrawer(GravityCompat.START)
        main.findViewById<View>(R.id.trip).performClick()
        AppStart.runLooper(2000)
        val list = TripComingFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)
        // Only ten of the eleven come back at first, so the list loads ten at a time.
        assertEquals(10, list.adapter!!.itemCount)

        // scrolled to the end: the next page
        list.scrollToPosition(9)
        AppStart.runLooper(2000)
        // Scrolling to the tenth row loads the next page, which holds the eleventh.
        assertEquals(11, list.adapter!!.itemCount)

        // a taxi ordered meanwhile from another phone, already approaching: pulled in by a refresh
        val now = reserve(null)
        LocalServer.advanceBooking(now, 6)
        list.scrollToPosition(0)
        TripComingFragment.getInstance().onRefresh()
        AppStart.runLooper(2000)
        // The refresh reloads the first page, giving ten rows again with the new taxi first.
        assertEquals(10, list.adapter!!.itemCount)
        assertTrue(AppStart.visibleTexts(row(list, 0)).contains(main.getString(R.string.state_6)))

        // details of the first reservation: the timeline holds only the steps it went through
        row(list, 1).findViewById<View>(R.id.layout_trip_cover).performClick()
        AppStart.runLooper(300)
        row(list, 1).findViewById<View>(R.id.details).performClick()
        AppStart.runLooper(300)
        val timeline = AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        // The timeline holds state 1 but not state 10, since this trip has not finished.
        assertTrue(timeline.contains(main.getString(R.string.layout_state_1)))
        assertFalse(timeline.contains(main.getString(R.string.layout_state_10)))
        ShadowDialog.getLatestDialog().dismiss()

        row(list, 1).findViewById<View>(R.id.cancel).performClick()
        AppStart.runLooper(2000)
        // After the cancel, the server reports status "31" for booked[0], and the list drops from
        // ten rows to nine.
        assertEquals("31", booking(booked[0]).getString("status"))
        assertEquals(9, list.adapter!!.itemCount)
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and !!
     * then fails the test.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** A reservation of the seed account made on another phone ("yyyy-MM-dd HH:mm:ss", null = now). */
    private fun reserve(date: String?): Int = JSONObject(asSeedUser("POST", "/reservation/ws/bookings", JSONObject()
        .put("address", JSONObject().put("number", "12").put("street", "Rue Saint-Aubin").put("zipCode", "49100").put("city", "Angers")
            .put("latitude", 47.4707).put("longitude", -0.5537))
        .put("destination", "CHU d'Angers, Angers").put("destinationLatitude", 47.4805).put("destinationLongitude", -0.554)
        .put("specifics", JSONArray(listOf("22", "5", "24"))).put("date", date ?: JSONObject.NULL).toString()))
        .getJSONObject("booking").getInt("id")
}
