/*
 * Parses booking JSON with Gson into TripList.Booking and checks its derived state and timestamp,
 * along with the day, time-window and timestamp-window helpers of Utils.
 */
package fr.calnofen.allexi.model

import com.google.gson.Gson

import fr.calnofen.allexi.utils.Utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.Calendar

/** The rules the booking jobs rest on: the mapping of the server's booking statuses, account payment days and hours, the duplicate window. */
@RunWith(RobolectricTestRunner::class)
class BookingRulesTest {

    private fun status(json: String) = Gson().fromJson(json, TripList.Booking::class.java).bookingStatus

    @Test
    fun serverStatusesMapToTheAppsStates() {
        assertEquals(1, status("""{"status":"X1"}"""))
        assertEquals(2, status("""{"status":"02"}"""))
        assertEquals(5, status("""{"status":"11"}"""))
        // The same server status 11 gives 6 instead of 5 once approachDatetime is present, so the
        // state also rests on the datetime fields, not on status alone.
        assertEquals(6, status("""{"status":"11","approachDatetime":"2026-01-05T10:00:00"}"""))
        assertEquals(9, status("""{"status":"12","approachDatetime":"2026-01-05T10:00:00","onBoardDatetime":"2026-01-05T10:09:00"}"""))
        assertEquals(10, status("""{"status":"Z2"}"""))
        assertEquals(11, status("""{"status":"A2"}"""))
        assertEquals(12, status("""{"status":"SU"}"""))
        // A status with no mapping gives null rather than a default state.
        assertEquals(null, status("""{"status":"77"}"""))
    }

    @Test
    fun accountPaymentOnlyOnTheProfilesDaysAndHours() {
        assertTrue(Utils.isAllowedDay(4, Calendar.MONDAY))
        assertFalse(Utils.isAllowedDay(4, Calendar.SUNDAY))
        assertTrue(Utils.isAllowedDay(3, Calendar.SATURDAY))
        assertTrue(Utils.isAllowedDay(15, Calendar.WEDNESDAY))
        // A null profile value allows no day at all.
        assertFalse(Utils.isAllowedDay(null, Calendar.WEDNESDAY))
        // The start of the window counts as inside it and the end does not.
        assertTrue(Utils.isTimeBetweenTwoTime("08:00:00", "18:00:00", "08:00:00"))
        assertFalse(Utils.isTimeBetweenTwoTime("08:00:00", "18:00:00", "18:00:00"))
        // a timetable over midnight
        assertTrue(Utils.isTimeBetweenTwoTime("22:00:00", "06:00:00", "23:30:00"))
        assertTrue(Utils.isTimeBetweenTwoTime("22:00:00", "06:00:00", "02:00:00"))
        assertFalse(Utils.isTimeBetweenTwoTime("22:00:00", "06:00:00", "12:00:00"))
    }

    @Test
    fun aTripWithinHalfAnHourIsADuplicate() {
        val trip = Gson().fromJson("""{"bookingDatetime":"2026-01-05T10:00:00","callDatetime":"2026-01-04T18:00:00"}""", TripList.Booking::class.java)
        val at = trip.timestamp!!
        val minute = 60_000L
        // The timestamp comes from bookingDatetime, not from callDatetime.
        assertEquals(Utils.strDateToTimestamp("2026-01-05T10:00:00"), at)
        // A new trip one minute later gives a window from at-29 to at+31 minutes, which holds at,
        // so the trip counts as a duplicate.
        assertTrue(Utils.isTimestampBetweenTwoTimestamp(at + 1 * minute - 30 * minute, at + 1 * minute + 30 * minute, at))
        // A new trip 31 minutes later gives a window starting at at+1, so at falls outside and the
        // trip is not a duplicate.
        assertFalse(Utils.isTimestampBetweenTwoTimestamp(at + 31 * minute - 30 * minute, at + 31 * minute + 30 * minute, at))
    }
}
