/*
 * Takes one reservation through four refusals in a fixed order. Each refusal is found with
 * refused, which places the order and reads the single dialog. The blocks are no destination, no
 * payment method, a time outside the service hours, and a past date that only the server refuses.
 * Each block removes only its own cause, so the order matters: the time chosen ten minutes ago
 * stays until the server sees it.
 */
package fr.calnofen.allexi.main

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.chooseDate
import fr.calnofen.allexi.main.BookingSteps.dialog
import fr.calnofen.allexi.main.BookingSteps.dialogTexts
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.pickFavourite
import fr.calnofen.allexi.utils.Variables

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.util.Calendar

/** The checks before an order is sent, and a booking the server refuses. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class OrderPreChecksTest {

    @After
    fun close() = AppStart.closeAll()

    private fun refused(main: BaseActivity): String {
        order(main)
        // single() requires exactly one dialog text, and the order layout must still be visible
        // because nothing was sent.
        return dialogTexts().single().also { assertEquals(View.VISIBLE, main.findViewById<View>(R.id.order_layout).visibility) }
    }

    @Test
    fun ordersThatCannotBeSentSayWhy() {
        val main = BookingSteps.start()
        pickFavourite(main, R.id.depart, "Maison")
        main.findViewById<View>(R.id.button_commander_resa).performClick()
        AppStart.runLooper(2000)
        // The safe calls pick the current place only if the place dialog has opened.
        dialog(main, "dialog_poi")?.findViewById<View>(R.id.current_place)?.performClick()
        chooseDate(main, Calendar.getInstance().apply { add(Calendar.MINUTE, -10) })
        assertEquals(main.getString(R.string.dest_empty_error), refused(main))

        pickFavourite(main, R.id.arrivee, "Travail")
        val fragment = CommandFragment.instance
        fragment.selectedPaymentMethod = -1 // none chosen, as when the stored one is no longer offered
        assertEquals(main.getString(R.string.payment_method_error), refused(main))
        fragment.selectedPaymentMethod = 24

        val settings = Variables.SPE.settings
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // The window opens two hours after the current hour and closes three hours after it,
        // wrapping with % 24. For example, at 22h it runs from 00:07 to 01:07, so the booking time
        // is outside it.
        settings.heureservicedebut = "%02d:07".format((hour + 2) % 24)
        settings.heureservicefin = "%02d:07".format((hour + 3) % 24)
        assertEquals(main.getString(R.string.error_timetable, settings.heureservicedebut, settings.heureservicefin), refused(main))
        // Moving the start to 00:00 lifts this local refusal before the server's date check is
        // expected.
        settings.heureservicedebut = "00:00"

        // ten minutes ago: the server refuses it, the reservation panel comes back
        assertEquals("La date de réservation est passée", refused(main))
        assertEquals(CommandFragment.PANEL_PHASE_RESA, CommandFragment.PANEL_CURRENT_PHASE)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottom_sheet).visibility)
    }
}
