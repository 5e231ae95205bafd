/*
 * Reserves a trip two days ahead and one for now as the seed account, then moves the one for now
 * to state 6 on the server. The test follows that taxi from the upcoming list and then opens the
 * dated reservation for update. Following switches the main screen to the found-taxi phase with
 * the state 6 text. Updating switches it to reservation mode, showing the trip's date and
 * destination.
 */
package fr.calnofen.allexi.main.tripFragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.asSeedUser
import fr.calnofen.allexi.main.CommandFragment

import localserver.LocalServer

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UpcomingTripActionsTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun followsATaxiAndUpdatesAReservation() {
        LocalServer.start()
        // Two days ahead keeps the first reservation among the upcoming trips.
        val day = LocalDate.now().plusDays(2)
        reserve("$day 10:00:00")
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        val now = reserve(null)
        // After this, row 0 is the taxi for now and row 1 is the dated reservation, as the taps
        // below expect.
        LocalServer.advanceBooking(now, 6)

        val list = openTrips(main)
        row(list, 0).findViewById<View>(R.id.layout_trip_cover).performClick()
        AppStart.runLooper(300)
        row(list, 0).findViewById<View>(R.id.follow).performClick()
        AppStart.runLooper(3000)
        assertEquals(CommandFragment.PANEL_PHASE_FOUND_TAXI, CommandFragment.PANEL_CURRENT_PHASE)
        assertTrue(AppStart.visibleTexts(main.findViewById(R.id.contentFragment)).contains(main.getString(R.string.state_6_str)))
        // Back leaves the follow screen before the trips list is reopened.
        main.onBackPressed()
        AppStart.runLooper(1000)

        // update: back to the main screen, in reservation mode with the trip's date (sending it: UpdateTripTest)
        openTrips(main)
        row(list, 1).findViewById<View>(R.id.layout_trip_cover).performClick()
        AppStart.runLooper(300)
        row(list, 1).findViewById<View>(R.id.update).performClick()
        AppStart.runLooper(2000)
        assertEquals(CommandFragment.PANEL_PHASE_RESA, CommandFragment.PANEL_CURRENT_PHASE)
        // Builds the date shown in reservation mode as dd/MM/yyyy with the booked hour. Day 7 of
        // month 3 gives "07/03/" followed by the year and " à 10:00".
        val date = "%02d/%02d/%d à 10:00".format(day.dayOfMonth, day.monthValue, day.year)
        assertTrue(AppStart.visibleTexts(main.findViewById(R.id.contentFragment)).contains(date))
        assertTrue(main.findViewById<TextView>(R.id.arrivee).text.contains("CHU d'Angers"))
    }

    private fun openTrips(main: BaseActivity): RecyclerView {
        main.findViewById<View>(R.id.trip).performClick()
        AppStart.runLooper(2000)
        return TripComingFragment.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview)
    }

    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** A reservation of the seed account made on another phone ("yyyy-MM-dd HH:mm:ss", null = now). */
    private fun reserve(date: String?): Int = JSONObject(asSeedUser("POST", "/reservation/ws/bookings", JSONObject()
        .put("address", JSONObject().put("number", "12").put("street", "Rue Saint-Aubin").put("zipCode", "49100").put("city", "Angers")
            .put("latitude", 47.4707).put("longitude", -0.5537))
        .put("destination", "CHU d'Angers, Angers").put("destinationLatitude", 47.4805).put("destinationLongitude", -0.554)
        .put("specifics", JSONArray(listOf("22", "5", "24"))).put("date", date ?: JSONObject.NULL).toString()))
        .getJSONObject("booking").getInt("id")
}
