/*
 * Picks a favourite departure and destination, orders now, and checks that the pick-up dialog
 * lists places near the departure. Picking one replaces the departure text and also the
 * coordinates sent with the booking. The looper waits give the searches and the order time to
 * finish.
 */
package fr.calnofen.allexi.main.dialog

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps
import fr.calnofen.allexi.main.PHONE_SCREEN
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.dialog
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.pickFavourite
import fr.calnofen.allexi.main.BookingSteps.row
import fr.calnofen.allexi.main.BookingSteps.text
import fr.calnofen.allexi.main.BookingSteps.texts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The pick-up point dialog offers the places around the departure (Places nearby search and the server's points of interest); the one picked is the pick-up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class PrecisePickupTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun placePickedAroundTheDepartureBecomesThePickup() {
        val main = BookingSteps.start()
        pickFavourite(main, R.id.depart, "Maison")
        pickFavourite(main, R.id.arrivee, "Travail")
        main.findViewById<View>(R.id.button_commander_now).performClick()
        AppStart.runLooper(2500)
        // dialog finds the shown dialog by its tag, and the !! fails the test if it is absent.
        val poi = dialog(main, "dialog_poi")!!.window!!.decorView
        assertTrue(texts(poi).containsAll(listOf("Place du Ralliement", "Cathédrale Saint-Maurice")))

        // The click goes on the row's autocomplete layout, the view that takes the choice.
        row(poi, "Place du Ralliement").findViewById<View>(R.id.layout_autocomplete).performClick()
        AppStart.runLooper(2500)
        assertTrue(text(main, R.id.depart).startsWith("Place du Ralliement"))
        order(main)
        // booking(4) reads the booking with that id. It must carry the picked place's coordinates,
        // not the favourite's, to within 1e-6 degrees.
        val pickup = booking(4)
        assertEquals(47.4718, pickup.getDouble("departureLatitude"), 1e-6)
        assertEquals(-0.5524, pickup.getDouble("departureLongitude"), 1e-6)
    }
}
