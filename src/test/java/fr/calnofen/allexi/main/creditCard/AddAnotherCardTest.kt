/*
 * Drives a user who already has one card from the settings screen to the card list, adds a second
 * card through the add-card form, then orders from the main screen and picks the new card in the
 * payment menu. Each new screen is reached by clicking a view and then launching the intent the
 * previous activity recorded, so the steps must run in this order. The looper is run after clicks
 * whose effect comes later. The final checks read the popup's entries and the payment header.
 */
package fr.calnofen.allexi.main.creditCard

import android.view.View
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.PHONE_SCREEN
import fr.calnofen.allexi.main.addCard
import fr.calnofen.allexi.main.BookingSteps
import fr.calnofen.allexi.main.openCardOrder

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A card added by a user who has a card already, then the default card chosen from the main screen's card menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class AddAnotherCardTest {

    /**
     * Runs after each test so that activities launched here do not carry over into the next test.
     */
    @After
    fun close() = AppStart.closeAll()

    @Test
    fun addsASecondCardThenMakesItTheDefaultFromTheCardMenu() {
        val main = BookingSteps.start()
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(500)
        main.findViewById<View>(R.id.credit_card).performClick()
        // single() fails unless launching the recorded intent yields exactly one activity.
        val cards = AppStart.launch(shadowOf(main).nextStartedActivity).single()
        cards.findViewById<View>(R.id.fab).performClick()
        val add = AppStart.launch(shadowOf(cards).nextStartedActivity).single()
        addCard(add, "5555555555554444", "Pro", "1129", "123")
        // The form groups the sixteen digits in fours, so "5555555555554444" is shown as "5555
        // 5555 5555 4444".
        assertEquals("5555 5555 5555 4444", add.findViewById<TextView>(R.id.card_number).text.toString())
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.card_confirmed).visibility)
        // The card list must show both the existing card and the new one, each with its name and
        // last four digits.
        assertTrue(AppStart.visibleTexts(cards.window.decorView).containsAll(listOf("Visa perso", "4242", "Pro", "4444")))
        add.findViewById<View>(R.id.btn_ok).performClick()
        // Finishing the list brings back the main screen before the order button is pressed.
        cards.finish()
        main.findViewById<View>(R.id.command).performClick()
        AppStart.runLooper(500)

        // the main screen: departure from the favourites, order now, then the card menu
        openCardOrder(main)
        // popupItems is called with the new card's entry. The list it returns puts the existing
        // card first, and each entry is a name plus its MM/YY expiry, so "1129" becomes "11/29".
        assertEquals(listOf("Visa perso 12/30", "Pro 11/29"), BookingSteps.popupItems("Pro 11/29"))
        // The wait lets the choice reach the header, which shows the name and expiry above the
        // last four digits.
        AppStart.runLooper(1500)
        assertEquals("Pro 11/29\n4444", main.findViewById<TextView>(R.id.header_payment_text).text.toString())
    }
}
