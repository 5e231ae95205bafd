/*
 * Fills the add-card form with one wrong field at a time, presses validate and reads the dialog
 * that follows. It checks the message for each check in turn, and the pre-authorisation notice for
 * a valid card. Every call works on one activity, so each validate overwrites all four fields
 * before the press.
 */
package fr.calnofen.allexi.main.creditCard

import android.app.Dialog
import android.view.View
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The checks of the add-card form, in their order, before anything is sent. */
@RunWith(RobolectricTestRunner::class)
class AddCreditCardChecksTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly set-up form.
     */
    private val add = Robolectric.buildActivity(AddCreditCardActivity::class.java).setup().get()

    /**
     * Sets every field, with valid defaults, so only the field passed in is wrong. Returns the
     * dialog shown last, which is an earlier dialog when the press opens none.
     */
    private fun validate(number: String, name: String = "Jean Dupont", date: String = "1129", cvv: String = "123"): Dialog {
        add.findViewById<TextView>(R.id.card_number).text = number
        add.findViewById<TextView>(R.id.card_name).text = name
        add.findViewById<TextView>(R.id.card_date).text = date
        add.findViewById<TextView>(R.id.card_cvv).text = cvv
        add.findViewById<View>(R.id.btnValidate).performClick()
        AppStart.runLooper(100)
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.texts() = AppStart.visibleTexts(window!!.decorView)

    @Test
    fun eachWrongFieldHasItsMessageAndAGoodCardGetsThePreAuthorisationNotice() {
        val visa = "4970101234567893"
        // This number differs from the accepted one only in its last digit, and it is refused.
        assertEquals(listOf(add.getString(R.string.invalid_card_number)), validate("4970101234567894").texts())
        // A fifteen-digit number is refused as well.
        assertEquals(listOf(add.getString(R.string.invalid_card_number)), validate("378282246310005").texts())
        assertEquals(listOf(add.getString(R.string.invalid_card_name)), validate(visa, name = " ").texts())
        assertEquals(listOf(add.getString(R.string.invalid_card_validity)), validate(visa, date = "0120").texts())
        // no CVV: the first press turns the card over, the second one asks for it
        val before = ShadowDialog.getLatestDialog()
        // The first press with an empty CVV opens no new dialog, so the latest dialog is still the
        // one from before.
        assertSame(before, validate(visa, cvv = ""))
        assertEquals(listOf(add.getString(R.string.invalid_card_cvv_empty)), validate(visa, cvv = "").texts())
        assertEquals(listOf(add.getString(R.string.invalid_card_cvv)), validate(visa, cvv = "12").texts())
        // Only the first text is checked: a valid card's dialog starts with the pre-authorisation
        // notice, and other texts may follow it.
        assertEquals(add.getString(R.string.layout_pre_auth_message), validate(visa).texts().first())
    }
}
