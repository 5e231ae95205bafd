/*
 * Checks that the options chosen in the order panel are sent with the booking. Vehicle type rows
 * toggle: tapping a checked row unchecks it and leaves no type, while tapping another row checks
 * that one. Passengers come from a popup, the first constraint row is tapped, and a comment is
 * typed before ordering. Booking 4 on the server must then carry the specific ids in the expected
 * order and the comment as its message.
 */
package fr.calnofen.allexi.main

import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.popupItems
import fr.calnofen.allexi.main.BookingSteps.text
import fr.calnofen.allexi.main.BookingSteps.views

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Vehicle type, passengers, constraints and comment chosen in the order panel reach the booking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class TripOptionsTest {

    @After
    fun close() = AppStart.closeAll()

    /**
     * A row counts as chosen only when its car_type_check mark is VISIBLE. INVISIBLE and GONE both
     * count as unchecked.
     */
    private fun checked(main: BaseActivity, row: Int) =
        main.findViewById<View>(row).findViewById<View>(R.id.car_type_check).visibility == View.VISIBLE

    @Test
    fun chosenOptionsAreSentWithTheOrder() {
        val main = BookingSteps.start()
        openOrder(main)
        main.findViewById<View>(R.id.car_type_break).performClick()
        assertTrue(checked(main, R.id.car_type_break))
        main.findViewById<View>(R.id.car_type_break).performClick() // a second tap leaves no type
        // All five rows are checked, so a type left chosen anywhere makes this fail.
        assertTrue(listOf(R.id.car_type_berline, R.id.car_type_break, R.id.car_type_monospace, R.id.car_type_van, R.id.car_type_pmr).none { checked(main, it) })
        main.findViewById<View>(R.id.car_type_van).performClick()
        assertTrue(checked(main, R.id.car_type_van))

        main.findViewById<View>(R.id.passengers).performClick()
        popupItems("4 passagers")
        // One popup choice sets both the panel's full text and the header's bare count.
        assertEquals("4 passagers", text(main, R.id.text_passengers))
        assertEquals("4", text(main, R.id.header_passengers_text))

        // The constraints list is the first RecyclerView under recycler_constraints. The tap goes
        // to the first child of its first row.
        val constraints = views(main.findViewById(R.id.recycler_constraints), RecyclerView::class.java).first()
        (constraints.getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick() // the first one: animals
        main.findViewById<EditText>(R.id.comment).setText("Deux valises")

        order(main)
        val sent = booking(4)
        // The ids are compared as strings in the order sent, so a change in their order or count
        // in the request fails the check.
        assertEquals(listOf("23", "6", "14", "24"), (0 until sent.getJSONArray("arraySpecificIds").length()).map { sent.getJSONArray("arraySpecificIds").getString(it) })
        assertEquals("Deux valises", sent.getString("message"))
    }
}
