/*
 * Two tests share orderByCard, which places an in-app card order from a fixed phone position and
 * returns the main activity. The first test leaves the payment unconfirmed and lets the app's
 * polling run until the server reports it failed. The second follows the pre-authorisation page
 * the order opens and returns that page's result to the main activity. It then marks the
 * pre-authorisation paid on the local server and lets polling pick it up. Both read booking 4 back
 * from the local server to check its payment status.
 */
package fr.calnofen.allexi.main

import android.app.Activity

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app started in Angers and logged in with the seed account; from Maison to
 * [destination] of the search's tab [tab], an order for now paid by the in-app card, sent (the
 * seed has three trips: it is the fourth).
 */
private fun orderByCard(tab: Int, destination: String): Activity {
    phoneAt(47.4707, -0.5537)
    val main = BookingSteps.start()
    openCardOrder(main, tab, destination)
    // Picks the saved card by its label in the popup list before the order is sent.
    BookingSteps.popupItems("Visa perso 12/30")
    BookingSteps.order(main)
    return main
}

/** An order paid by in-app card below the secure-mode amount: the validation polling ends on the refusal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class CardOrderTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun unpaidPreAuthorisationShowsTheErrorAndGivesTheOrderBack() {
        val main = orderByCard(3, "Travail")
        assertEquals("WAITING", BookingSteps.booking(4).getString("paymentStatus"))
        // Nine seconds of looper time let the validation polling run while the server moves the
        // status from WAITING to FAILED.
        AppStart.runLooper(9000)
        assertEquals("FAILED", BookingSteps.booking(4).getString("paymentStatus"))
        // The dialog shows exactly one text, the try-later error, and the panel phase is back at
        // 1.
        assertEquals(listOf(main.getString(R.string.error_try_later)), AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertEquals(1, CommandFragment.PANEL_CURRENT_PHASE)
    }
}

/** The same order to the airport, above the secure-mode amount: the pre-authorisation page, back at the agreed address, then the validation polling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class CardPreAuthTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun securePageThenPaidPreAuthorisationStartsTheTrip() {
        val main = orderByCard(1, "Aéroport d'Angers-Loire")
        // The order started a separate activity for the secure page. Robolectric records that
        // start without running it, so the test launches it by hand.
        val preAuthIntent = shadowOf(main).nextStartedActivity
        val preAuth = AppStart.launch(preAuthIntent).single()
        // The page shows the pre-authorised amount taken from the server's booking, formatted into
        // the info string.
        assertTrue(AppStart.visibleTexts(preAuth.window.decorView).contains(preAuth.getString(R.string.pre_auth_info_txt, BookingSteps.booking(4).getString("preauthAmount"))))

        // the page sends the holder back to the app; the booking is then checked, and the bank pays
        followRedirect(preAuth)
        // Hands the page's result code and data back to main as the answer to that same intent.
        shadowOf(main).receiveResult(preAuthIntent, shadowOf(preAuth).resultCode, shadowOf(preAuth).resultIntent)
        // Asserted true, so the test stops here if the server marked nothing as paid.
        assertTrue(LocalServer.setPreauthPaid(BookingSteps.booking(4).getString("hubId")))
        AppStart.runLooper(3000)
        assertEquals("SUCCEEDED", BookingSteps.booking(4).getString("paymentStatus"))
        // The paid order becomes the current trip stored in preferences, under id 4.
        assertEquals("4", BaseActivity.mPreferences.getString("current_trip", ""))
    }
}
