/*
 * Places an order, advances it on the local server and runs one poll so the app sees the change.
 * It then follows the end-of-trip dialog into the rating dialog. The rating bar and comment field
 * are filled and sent, and the thank-you toast plus the server's booking 4 confirm that the rating
 * and the comment arrived.
 */
package fr.calnofen.allexi.main

import android.view.View
import android.widget.EditText
import android.widget.RatingBar

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.dialogTexts
import fr.calnofen.allexi.main.BookingSteps.orderNow
import fr.calnofen.allexi.main.BookingSteps.poll
import fr.calnofen.allexi.main.BookingSteps.views

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** At the end of the trip the end-of-trip dialog leads to the rating, sent to the server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class EndOfTripTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun finishedTripIsRated() {
        val main = BookingSteps.start()
        orderNow(main)
        LocalServer.advanceBooking(4, 10)
        // The app learns of the new state only through polling, so one poll is run by hand.
        poll()
        assertEquals("Merci d'avoir voyagé avec Allo Angers Taxi !", dialogTexts().first()) // the company's messageEndBooking, from the specifics
        // The trip's end returns the panel to the actions phase.
        assertEquals(CommandFragment.PANEL_PHASE_ACTIONS, CommandFragment.PANEL_CURRENT_PHASE)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(500)
        val rating = ShadowDialog.getLatestDialog()
        // The rating dialog holds exactly one RatingBar, found by type; 4 stars are set on it
        // directly.
        views(rating.window!!.decorView, RatingBar::class.java).single().rating = 4f
        rating.findViewById<EditText>(R.id.comment).setText("Chauffeur aimable")
        rating.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(1500)

        assertEquals(main.getString(R.string.thanks_rate), ShadowToast.getTextOfLatestToast())
        // The star count arrives on the server as the integer 4.
        assertEquals(4, booking(4).getInt("rating"))
        assertEquals("Chauffeur aimable", booking(4).getString("ratingComment"))
    }
}
