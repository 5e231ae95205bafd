/*
 * Checks how the order panel shows the price estimate and draws the route. After BookingSteps
 * opens the panel, the test reads the price texts and the longest polyline on the map. It then
 * feeds hand-written hub answers straight to a PriceResponseListener bound to
 * CommandFragment.instance. Each answer selects one display case: a flat rate, an empty display,
 * and finally any answer after estimatePrice is turned off, which hides the whole price container
 * and clears priceId.
 */
package fr.calnofen.allexi.main

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.lines
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.text
import fr.calnofen.allexi.utils.Variables

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The price estimate and the route between the departure and the destination, shown as the settings ask. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class PriceEstimateTest {

    @After
    fun close() = AppStart.closeAll()

    /**
     * Calls onResponse on a new listener directly, with no request sent. The 300 ms looper run
     * lets the posted view updates apply before the asserts read them.
     */
    private fun answer(json: String) {
        PriceResponseListener(CommandFragment.instance, false, System.currentTimeMillis(), false).onResponse(JSONObject(json))
        AppStart.runLooper(300)
    }

    @Test
    fun priceRangeAndRouteAreShown() {
        val main = BookingSteps.start()
        openOrder(main)
        // The pattern takes whole or two-decimal euro amounts on each side, such as "12€ -
        // 15,50€". The actual text is passed as the assert message, so a failure shows what was
        // displayed.
        assertTrue(text(main, R.id.price), text(main, R.id.price).matches(Regex("\\d+(,\\d\\d)?€ - \\d+(,\\d\\d)?€")))
        assertEquals(main.getString(R.string.display_price_range), text(main, R.id.price_desc))
        // The route is the polyline with the most points, so shorter lines on the map are not
        // picked. Its two ends must match the departure and destination latitudes within 1e-4.
        val route = lines().maxBy { it.points.size }.points
        assertEquals(47.4707, route.first().latitude, 1e-4)
        assertEquals(47.4805, route.last().latitude, 1e-4)
        assertTrue(route.size > 2)
        assertTrue(CommandFragment.instance.priceId!!.isNotEmpty())

        // the display rules, with the answers the hub may give
        answer("""{"id":"f","lowPriceRange":45,"highPriceRange":45,"display":"45 €","displayType":"FLAT_RATE"}""")
        assertEquals("45 €", text(main, R.id.price))
        assertEquals(main.getString(R.string.display_price_flat_rate), text(main, R.id.price_desc))
        answer("""{"id":"n","display":""}""")
        assertEquals(main.getString(R.string.unavailable), text(main, R.id.price))
        assertEquals(View.GONE, main.findViewById<View>(R.id.price_desc).visibility)
        // The setting changes before the next answer, so an answer that carries a normal range is
        // hidden instead of shown.
        Variables.SPE.settings.estimatePrice = false
        answer("""{"id":"h","lowPriceRange":8,"highPriceRange":10,"display":"8 € - 10 €"}""")
        assertEquals(View.GONE, main.findViewById<View>(R.id.price_container).visibility)
        assertEquals(null, CommandFragment.instance.priceId)
    }
}
