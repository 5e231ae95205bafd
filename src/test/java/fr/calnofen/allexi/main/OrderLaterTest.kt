/*
 * Orders a taxi for the next day at 09:30 through the reservation button and the date dialog. The
 * chosen moment is checked in three places: the French-format date field, the order button's
 * label, and the bookingDatetime of the booking the server stored. Last, it checks the
 * saved-booking dialog.
 */
package fr.calnofen.allexi.main

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.chooseDate
import fr.calnofen.allexi.main.BookingSteps.dialog
import fr.calnofen.allexi.main.BookingSteps.dialogTexts
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.text
import fr.calnofen.allexi.main.BookingSteps.texts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A taxi for later, its day and time chosen in the date dialog, then booked. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class OrderLaterTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun reservationAtTheChosenDayAndTimeIsBooked() {
        val main = BookingSteps.start()
        openOrder(main, R.id.button_commander_resa)
        assertTrue(texts(dialog(main, "DateSelectDialog")!!.window!!.decorView).containsAll(listOf("Date", "Heure")))
        // Adding one day keeps the moment in the future whenever the test runs; the seconds are
        // left as they are.
        val at = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30) }
        chooseDate(main, at)
        // The field reads day/month/year, then 'à' and the time, which must show as 09:30.
        assertEquals(SimpleDateFormat("dd/MM/yyyy 'à' HH:mm", Locale.FRANCE).format(at.time), text(main, R.id.date))
        assertEquals(main.getString(R.string.button_action2), text(main, R.id.order_text))

        order(main)
        // The stored value must have 00 seconds, whatever seconds the Calendar held.
        assertEquals(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00", Locale.ROOT).format(at.time), booking(4).getString("bookingDatetime"))
        assertEquals(main.getString(R.string.booking_saved_desc, main.getString(R.string.app_name)), dialogTexts()[0])
    }
}
