/*
 * Exercises the taxi panel's cancel button twice in one run. The first time, on a fresh order, the
 * server accepts. The second time the booking has first been advanced on the local server, and the
 * server refuses. Both go through the private cancel helper.
 */
package fr.calnofen.allexi.main

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.dialogTexts
import fr.calnofen.allexi.main.BookingSteps.orderNow
import fr.calnofen.allexi.main.BookingSteps.texts

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The current order cancelled from the taxi panel; refused once the client is on board. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class CancelOrderTest {

    /**
     * Closes everything the test started so the next test begins from a fresh app.
     */
    @After
    fun close() = AppStart.closeAll()

    /**
     * Taps cancel, checks that the last dialog text is the cancel-trip question, then confirms it.
     * The 2000 ms looper run gives the request and its answer time to land before the caller
     * asserts.
     */
    private fun cancel(main: BaseActivity) {
        main.findViewById<View>(R.id.bottomsheet_taxi_cancel).performClick()
        AppStart.runLooper(500)
        assertEquals(main.getString(R.string.layout_cancel_trip), dialogTexts().last())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(2000)
    }

    @Test
    fun currentOrderCancelled() {
        val main = BookingSteps.start()
        orderNow(main)
        cancel(main)
        assertEquals(main.getString(R.string.trip_successfuly_deleted), ShadowToast.getTextOfLatestToast())
        // The server's copy of the booking changed as well, not only the screen.
        assertEquals("31", booking(4).getString("status"))
        // After a cancellation the panel is back in the actions phase, where ordering is offered
        // again.
        assertEquals(CommandFragment.PANEL_PHASE_ACTIONS, CommandFragment.PANEL_CURRENT_PHASE)
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.button_action1)))

        // the client got on board before the app heard of it: the server refuses
        orderNow(main)
        // Advanced on the server only, so the app still offers cancel while the server will now
        // reject it.
        LocalServer.advanceBooking(5, 9)
        cancel(main)
        // The refusal is the only dialog text, and the server's booking keeps the status it was
        // moved to.
        assertEquals(main.getString(R.string.error_cancel_trip_right), dialogTexts().single())
        assertEquals("12", booking(5).getString("status"))
    }
}
