/*
 * Calls the static checks of CreditCardUtils directly, with no Android runtime: card numbers by
 * Luhn and length, card type from a prefix, and MMYY expiry against the current month.
 */
package fr.calnofen.allexi.utils

import fr.calnofen.allexi.utils.CreditCardUtils.MASTERCARD
import fr.calnofen.allexi.utils.CreditCardUtils.NONE
import fr.calnofen.allexi.utils.CreditCardUtils.VISA

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import java.util.Calendar

/** The card checks of the add-card screen: Luhn, type from the first digits, expiry. */
class CreditCardUtilsTest {

    @Test
    fun luhnTakesTwelveToNineteenDigitsWithTheRightCheckDigit() {
        assertTrue(CreditCardUtils.isValid("4970101234567893"))
        // Only the last digit differs from the line above, so the check digit alone decides.
        assertFalse(CreditCardUtils.isValid("4970101234567894"))
        assertFalse(CreditCardUtils.isValid("42424242424"))
        // Spaces are not stripped before the check, so a grouped number fails.
        assertFalse(CreditCardUtils.isValid("4970 1012 3456 7893"))
    }

    @Test
    fun onlyVisaAndMasterCardAreTaken() {
        // A four-digit prefix is enough. 2221 and 2720 both give MASTERCARD, while 2721, one above
        // 2720, gives NONE, as does a 15-digit number starting with 37.
        assertEquals(listOf(VISA, MASTERCARD, MASTERCARD, MASTERCARD, NONE, NONE),
            listOf("4970", "5555", "2221", "2720", "2721", "378282246310005").map { CreditCardUtils.getCardTypeFromNumber(it) })
        assertFalse(CreditCardUtils.isValidType(NONE))
        assertEquals("MASTERCARD", CreditCardUtils.getCardTypeById(MASTERCARD))
    }

    @Test
    fun aCardIsValidUntilTheEndOfItsMonth() {
        val now = Calendar.getInstance()
        // Calendar counts months from 0, hence the +1. year % 100 keeps two digits, so month index
        // 0 gives a string starting with 01.
        fun mmyy(c: Calendar) = String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100)
        assertTrue(CreditCardUtils.isValidDate(mmyy(now)))
        assertFalse(CreditCardUtils.isValidDate(mmyy((now.clone() as Calendar).apply { add(Calendar.MONTH, -1) })))
        // Month 13 is refused.
        assertFalse(CreditCardUtils.isValidDate("1399"))
        assertFalse(CreditCardUtils.isValidDate("129"))
    }
}
