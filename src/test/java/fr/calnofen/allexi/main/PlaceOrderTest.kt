/*
 * Checks that ordering a trip again shortly after a booked one goes through the duplicate screen
 * before it is sent. The test books a first trip ten minutes ahead through BookingSteps, then
 * orders again, which makes the main screen start the duplicate screen. The test launches that
 * screen itself, confirms it, and hands RESULT_OK back to the main screen. Only after that result
 * and a looper run is the second booking expected on the server and followed as the current trip.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.content.Intent
import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.chooseDate
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.texts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.util.Calendar

/** An order close to a booked trip goes through the duplicate dialog, then is created and followed (processTrip). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class PlaceOrderTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun orderCloseToABookedTripIsSentOnceConfirmed() {
        val main = BookingSteps.start()
        openOrder(main, R.id.button_commander_resa)
        chooseDate(main, Calendar.getInstance().apply { add(Calendar.MINUTE, 10) })
        order(main)
        // The first order leaves a dialog open, and its action button is tapped before the second
        // order starts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()

        openOrder(main)
        order(main)
        // Robolectric does not start the duplicate screen by itself. The test launches the started
        // intent, taps send, then delivers RESULT_OK with receiveResult, as the system would when
        // that screen finishes.
        val duplicate = shadowOf(main).nextStartedActivity
        val dialog = AppStart.launch(duplicate)[0]
        assertTrue(texts(dialog.window.decorView).contains(booking(4).getString("axygestId")))
        dialog.findViewById<View>(R.id.button_send).performClick()
        shadowOf(main).receiveResult(duplicate, Activity.RESULT_OK, Intent())
        AppStart.runLooper(3000)

        // The number passed to booking and the current_trip value are the same, 5, so the followed
        // trip is the one just created.
        assertEquals("01", booking(5).getString("status"))
        assertEquals("5", BaseActivity.mPreferences.getString("current_trip", ""))
        assertEquals(CommandFragment.PANEL_PHASE_SEARCHING_TAXI, CommandFragment.PANEL_CURRENT_PHASE)
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.getting_a_taxi)))
    }
}
