package fr.calnofen.allexi.main

import android.app.Activity
import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

import java.net.URL

/**
 * The app started in Angers and logged in with the seed account, the main screen resumed as the system
 * resumes it when the log-in screen closes; from the favourites tab to [tab]'s [destination], an
 * order for now paid by the in-app card, sent. Returns the main screen.
 */
private fun orderByCard(tab: Int, destination: String): Activity {
    phoneAt(47.4707, -0.5537)
    val main = AppStart.startAndLogIn()[0]
    val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(shadowOf(main))
    (controller as ActivityController<*>).pause().resume()
    AppStart.runLooper()
    pickFromSearch(main, R.id.depart, 3, "Maison")
    pickFromSearch(main, R.id.arrivee, tab, destination)
    val cards = orderNowCardMenu(main)
    cards.performItemClick(cards.getChildAt(0), 0, 0)
    main.findViewById<View>(R.id.order_layout).performClick()
    AppStart.runLooper(2000)
    return main
}

/** The booking as the server holds it (the seed has three trips, so the new one is the fourth). */
private fun serverBooking() = JSONObject(URL(LocalServer.SERVER_URL + "/control/bookings/4").readText())

/** F10 paid by in-app card (E12) below the secure-mode amount: the validation polling (E14) ends on the refusal. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class CardOrderTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun unpaidPreAuthorisationShowsTheErrorAndGivesTheOrderBack() {
        val main = orderByCard(3, "Travail")
        assertEquals("WAITING", serverBooking().getString("paymentStatus"))
        AppStart.runLooper(9000)
        assertEquals("FAILED", serverBooking().getString("paymentStatus"))
        assertEquals(listOf(main.getString(R.string.error_try_later)), AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertEquals(1, CommandFragment.PANEL_CURRENT_PHASE)
    }
}

/** The same order to the airport, above the secure-mode amount: the pre-authorisation page, back at the agreed address, then E14. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class CardPreAuthTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun securePageThenPaidPreAuthorisationStartsTheTrip() {
        val main = orderByCard(1, "Aéroport d'Angers-Loire")
        val preAuthIntent = shadowOf(main).nextStartedActivity
        val preAuth = AppStart.launch(preAuthIntent).single()
        assertTrue(AppStart.visibleTexts(preAuth.window.decorView).contains(preAuth.getString(R.string.pre_auth_info_txt, "45.00")))

        // the page sends the holder back to the app; the booking is then checked, and the bank pays
        followRedirect(preAuth)
        shadowOf(main).receiveResult(preAuthIntent, shadowOf(preAuth).resultCode, shadowOf(preAuth).resultIntent)
        assertTrue(LocalServer.setPreauthPaid(serverBooking().getString("hubId")))
        AppStart.runLooper(3000)
        assertEquals("SUCCEEDED", serverBooking().getString("paymentStatus"))
        assertEquals("4", BaseActivity.mPreferences.getString("current_trip", ""))
    }
}
