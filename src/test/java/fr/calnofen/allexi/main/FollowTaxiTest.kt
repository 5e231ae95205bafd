/*
 * Follows an immediate order through two dispatch states that the local server is told to move the
 * booking to. The first state reaches the app as a push message and the second through the trip
 * poller. After each one the test compares the screen texts, the arrival-time field, the command
 * panel's phase and the taxi marker with the booking JSON that advanceBooking returned.
 */
package fr.calnofen.allexi.main

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.markers
import fr.calnofen.allexi.main.BookingSteps.orderNow
import fr.calnofen.allexi.main.BookingSteps.poll
import fr.calnofen.allexi.main.BookingSteps.push
import fr.calnofen.allexi.main.BookingSteps.text
import fr.calnofen.allexi.main.BookingSteps.texts

import localserver.LocalServer

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dispatch moves the order; the push message and the trip poller show the taxi, its car, its arrival time and its marker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class FollowTaxiTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun taxiFoundThenFollowedOnTheMap() {
        val main = BookingSteps.start()
        orderNow(main)
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.getting_a_taxi)))

        // The reply of advanceBooking is the booking after the move, and it supplies every
        // expected value below: car, waiting time and driver position.
        val found = JSONObject(LocalServer.advanceBooking(4, 5))
        push(found.toString())
        val shown = texts(main.window.decorView)
        assertTrue(shown.contains(main.getString(R.string.state_5_str)))
        // The car line is brand, model and colour joined by single spaces, in that order.
        assertTrue(shown.contains(listOf("brandCar", "modelCar", "colorCar").joinToString(" ") { found.getString(it) }))
        assertEquals(found.getInt("driverWaiting").toString(), text(main, R.id.eta_taxi))
        assertEquals(CommandFragment.PANEL_PHASE_FOUND_TAXI, CommandFragment.PANEL_CURRENT_PHASE)

        val approaching = JSONObject(LocalServer.advanceBooking(4, 6))
        // No push is sent for this state, so only a poll can bring it to the screen.
        poll()
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.state_6_str)))
        // single fails when there is no taxi marker or more than one, and a tolerance of 1e-9
        // degrees means the marker must use the server's coordinates unrounded.
        val taxi = markers().single { it.title == "Taxi" }.position
        assertEquals(approaching.getDouble("driverLatitude"), taxi.latitude, 1e-9)
        assertEquals(approaching.getDouble("driverLongitude"), taxi.longitude, 1e-9)
    }
}
