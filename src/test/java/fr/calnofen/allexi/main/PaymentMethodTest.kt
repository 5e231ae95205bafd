/*
 * Checks the payment choices of an order. The default is on-board payment with no billing-address
 * row; the test switches to cash, then tries account payment on a day the profile does not allow.
 * After the login profile is put back, it checks the full popup list, picks account payment and
 * checks that the sent booking's specificIds include 1.
 */
package fr.calnofen.allexi.main

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.order
import fr.calnofen.allexi.main.BookingSteps.popupItems
import fr.calnofen.allexi.main.BookingSteps.text
import fr.calnofen.allexi.AppStart

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

import java.util.Calendar

/** The payment methods the specifics offer; the account payment only on the days of the profile given at login. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class PaymentMethodTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun paymentChosenAmongTheOfferedOnesIsSent() {
        val main = BookingSteps.start()
        openOrder(main)
        assertEquals(main.getString(R.string.payment_onboard), text(main, R.id.header_payment_text))
        assertEquals(View.GONE, main.findViewById<View>(R.id.payment_addresses).visibility) // no billing address
        main.findViewById<View>(R.id.payment_especes).performClick()
        assertEquals(main.getString(R.string.payment_especes), text(main, R.id.header_payment_text))

        // a profile that pays on account on Sundays only (or Saturdays only, on a Sunday): not today
        val loggedIn = BaseActivity.mPreferences.getString("profile", null)!!
        val sunday = Calendar.getInstance()[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY
        // The profile is edited in the stored preferences, which the app reads when the account
        // button is clicked; the value is chosen by today's day so that today is never allowed.
        BaseActivity.mPreferences.edit().putString("profile", JSONObject(loggedIn).put("allowedDays", if (sunday) 2 else 1).toString()).apply()
        main.findViewById<View>(R.id.payment_method_en_compte).performClick()
        assertEquals(main.getString(R.string.error_payment_blocked), ShadowToast.getTextOfLatestToast())
        // After the refusal, the header keeps the previous choice, cash.
        assertEquals(main.getString(R.string.payment_especes), text(main, R.id.header_payment_text))

        // Putting back the profile saved at login allows account payment again.
        BaseActivity.mPreferences.edit().putString("profile", loggedIn).apply()
        main.findViewById<View>(R.id.payment_method).performClick()
        // The popup must offer all six methods in this order before account payment is picked.
        assertEquals(listOf("Paiement à bord", "Espèces", "CB à bord", "American Express", "CB dans l'application", "Paiement en compte"),
            popupItems("Paiement en compte"))
        assertEquals(main.getString(R.string.payment_on_account), text(main, R.id.header_payment_text))

        order(main)
        // specificIds is a semicolon-separated list, and account payment must put id 1 in it.
        assertTrue(booking(4).getString("specificIds").split(";").contains("1"))
    }
}
