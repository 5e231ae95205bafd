/*
 * Checks that the departure field follows the centre of the map. Three geocoder addresses are
 * planted along a line northwards, and the test logs in with the phone at the first one. It then
 * moves the phone and presses the location button, and after that drags the map north twice. Each
 * step waits on the main looper with waitFor until the departure text changes, because the lookups
 * finish later. The last drag leaves the 300 m radius of every planted address, so the field
 * empties and shows the no-address hint.
 */
package fr.calnofen.allexi.main

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class MyPositionTest {

    @After
    fun close() = AppStart.closeAll()

    /** A finger drags the map down by [pixels] (the map goes north). */
    private fun drag(map: View, pixels: Float) {
        // Every event of one gesture shares this down time, as MotionEvent expects for a single
        // touch stream.
        val down = SystemClock.uptimeMillis()
        // Down at y 500, a move halfway, a move the full distance, then up at the end point, all
        // at x 600. For example, 440 px ends the gesture at y 940.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f + pixels / 2,
                MotionEvent.ACTION_MOVE to 500f + pixels, MotionEvent.ACTION_UP to 500f + pixels)) {
            map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 600f, y, 0))
        }
    }

    @Test
    fun theLocationButtonCentresTheMapAndTheAddressWhereTheMapSettlesBecomesTheDeparture() {
        phoneAt(47.4707, -0.5537)
        PhoneGeocoder.add("12", "Rue Saint-Aubin", "49100", "Angers", 47.4707, -0.5537)
        PhoneGeocoder.add("5", "Rue Lenepveu", "49100", "Angers", 47.472, -0.551)
        PhoneGeocoder.add("4", "Rue Larrey", "49100", "Angers", 47.4805, -0.554)
        val main = AppStart.startAndLogIn()[0]
        val fragment = CommandFragment.getInstance()
        val departure = main.findViewById<TextView>(R.id.depart)
        // PhoneGeocoder builds the line as number and street, then the zip and city after a comma,
        // so the text must match that form exactly.
        assertTrue(waitFor { departure.text.toString() == "12 Rue Saint-Aubin, 49100 Angers" })

        // the phone has moved: the location button centres the map on it
        phoneAt(47.472, -0.551)
        main.findViewById<View>(R.id.fab).performClick()
        assertTrue(waitFor { departure.text.toString() == "5 Rue Lenepveu, 49100 Angers" })
        // The camera must sit exactly on the phone's new position, not just near it.
        assertEquals(LatLng(47.472, -0.551), fragment.mMap!!.cameraPosition.target)

        // moved by hand about 950 m north
        val map = fragment.childFragmentManager.findFragmentById(R.id.map)!!.requireView().parent as View
        // For the text to change, the drag must bring the map's centre within 300 m of the third
        // address.
        drag(map, 440f)
        assertTrue(waitFor { departure.text.toString() == "4 Rue Larrey, 49100 Angers" })

        // further north, where the geocoder knows no address
        drag(map, 1500f)
        assertTrue(waitFor { departure.text.isEmpty() })
        assertEquals(main.getString(R.string.no_address_found), departure.hint.toString())
    }
}
