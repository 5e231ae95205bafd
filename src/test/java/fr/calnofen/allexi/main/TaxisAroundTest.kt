/*
 * Runs the taxis-around check for a logged-in user and adds the marker refresh. The first markers'
 * positions are recorded per marker. After the fab tap, the check passes only if at least one of
 * those same marker objects is still on the map at a new position, so the radar's next answer must
 * move existing markers rather than replace them. Moving the phone out of the covered zone must
 * then remove the order button and every marker.
 */
package fr.calnofen.allexi.main

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class TaxisAroundTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun taxisMoveOnTheNextAnswerAndOutsideTheZoneTheOrderButtonsGiveWayToTheNoCoverageText() {
        phoneAt(47.4707, -0.5537)
        PhoneGeocoder.add("12", "Rue Saint-Aubin", "49100", "Angers", 47.4707, -0.5537)
        PhoneGeocoder.add("1", "Rue de Rivoli", "75001", "Paris", 48.8566, 2.3522)
        val main = AppStart.startAndLogIn()[0]
        val map = CommandFragment.getInstance().mMap!!
        fun texts() = AppStart.visibleTexts(main.window.decorView)

        assertTrue(waitFor { map.markers().isNotEmpty() })
        assertTrue(texts().contains(main.getString(R.string.button_action1)))
        // Records each marker's position at this moment as the reference for the moved check
        // below.
        val taxis = map.markers().associateWith { it.position }

        // the map centred again on the phone: the radar's next answer moves the same markers
        main.findViewById<View>(R.id.fab).performClick()
        // The marker in map.markers() condition stops a removed and re-added marker from counting
        // as moved.
        assertTrue(waitFor { taxis.any { (marker, at) -> marker in map.markers() && marker.position != at } })

        // in Paris, outside the covered zone
        phoneAt(48.8566, 2.3522)
        main.findViewById<View>(R.id.fab).performClick()
        assertTrue(waitFor { texts().contains(main.getString(R.string.no_coverage, main.getString(R.string.app_name))) })
        assertFalse(texts().contains(main.getString(R.string.button_action1)))
        assertTrue(map.markers().isEmpty())
    }
}
