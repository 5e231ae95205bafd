/*
 * Books a trip for tomorrow at 9 through BookingSteps, reopens it from the trip list with its
 * update button, moves it to 11 and orders again, then checks the server and the list. myTrip
 * looks up the row for 4 Rue Larrey anew before each action on it. AppStart is closed after the
 * test.
 */
package fr.calnofen.allexi.main.tripFragment

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.BookingSteps
import fr.calnofen.allexi.main.PHONE_SCREEN
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.chooseDate
import fr.calnofen.allexi.main.BookingSteps.dialog
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.row
import fr.calnofen.allexi.main.BookingSteps.texts

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.util.Calendar

/** An upcoming trip changed from my trips is updated on the server and in the list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class UpdateTripTest {

    @After
    fun close() = AppStart.closeAll()

    /**
     * Only the day is moved and the hour and minute set; seconds and milliseconds keep the current
     * clock, so at 14:32:05 tomorrowAt(9) gives the next day at 09:00:05.
     */
    private fun tomorrowAt(hour: Int) = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }

    /**
     * Clicks the trips button and runs the looper on every call, so each action goes to the row
     * found after that call's own load.
     */
    private fun myTrip(main: BaseActivity): View {
        main.findViewById<View>(R.id.trip).performClick()
        AppStart.runLooper(2000)
        return row(main.findViewById(R.id.contentFragment), "4 Rue Larrey")
    }

    @Test
    fun upcomingTripChangedToAnotherTime() {
        val main = BookingSteps.start()
        openOrder(main, R.id.button_commander_resa)
        chooseDate(main, tomorrowAt(9))
        order(main)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()

        myTrip(main).findViewById<View>(R.id.layout_trip_cover).performClick()
        AppStart.runLooper(500)
        myTrip(main).findViewById<View>(R.id.update).performClick()
        AppStart.runLooper(2500)
        // The ?. calls let the test go on when no dialog_poi is showing or it has no current_place
        // view.
        dialog(main, "dialog_poi")?.findViewById<View>(R.id.current_place)?.performClick()
        main.findViewById<View>(R.id.bottomsheet_head_resa).performClick()
        AppStart.runLooper(500)
        chooseDate(main, tomorrowAt(11))
        order(main)

        // Booking 4 must now carry the hour given to the second chooseDate.
        assertTrue(booking(4).getString("bookingDatetime").endsWith("T11:00:00"))
        assertTrue(runCatching { booking(5) }.isFailure) // the same booking, no second one
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        // The row is read again after the dialog is closed and must show the new hour.
        assertTrue(texts(myTrip(main)).any { it.endsWith("à 11:00") })
    }
}
