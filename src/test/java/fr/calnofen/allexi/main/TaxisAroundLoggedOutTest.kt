/*
 * Checks the map of taxis around the phone without logging in, first inside and then outside the
 * covered zone. The phone position and one geocoder entry per city are set before the server
 * starts. Once taxi markers appear, the phone is moved and the locate button tapped. The order
 * button must then give way to the no-coverage text, and all markers must be cleared.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class TaxisAroundLoggedOutTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aLoggedOutUserSeesTheTaxisAroundAndTheNoCoverageTextOutsideTheZone() {
        phoneAt(47.4707, -0.5537)
        PhoneGeocoder.add("12", "Rue Saint-Aubin", "49100", "Angers", 47.4707, -0.5537)
        PhoneGeocoder.add("1", "Rue de Rivoli", "75001", "Paris", 48.8566, 2.3522)
        LocalServer.start()
        val main = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))[0]
        val map = CommandFragment.getInstance().mMap!!
        // This is a local function rather than a value, so each call reads the texts visible at
        // that moment.
        fun texts() = AppStart.visibleTexts(main.window.decorView)

        assertTrue(waitFor { map.markers().isNotEmpty() })
        assertTrue(texts().containsAll(listOf(main.getString(R.string.button_action1), main.getString(R.string.layout_login))))

        // Moving the phone is followed by a fab tap, which centres the map on the new position
        // outside the zone.
        phoneAt(48.8566, 2.3522)
        main.findViewById<View>(R.id.fab).performClick()
        assertTrue(waitFor { texts().contains(main.getString(R.string.no_coverage, main.getString(R.string.app_name))) })
        assertFalse(texts().contains(main.getString(R.string.button_action1)))
        assertTrue(map.markers().isEmpty())
    }
}
