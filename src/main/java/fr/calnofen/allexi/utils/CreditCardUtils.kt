/*
 * Pure checks on card input, plus mappings from type ids to type names from Variables and to logo
 * resources. Only isValidDate depends on the current clock.
 */
package fr.calnofen.allexi.utils

import fr.alloangerstaxi.android.R

import java.util.Calendar

/**
 * Checks on the card entered in AddCreditCardActivity. Card types travel as ids between the
 * number watcher and the screen (0 unknown, 1 Visa, 2 MasterCard) and as the AkosCB names
 * ("VISA", "MASTERCARD") towards the server and in the saved cards.
 */
object CreditCardUtils {

    const val NONE = 0
    const val VISA = 1
    const val MASTERCARD = 2

    /**
     * Type id from the first digits: 4 for Visa; 51-55 or 2221-2720 for MasterCard.
     */
    fun getCardTypeFromNumber(number: String): Int {
        val digits = number.filter { it.isDigit() }
        if (digits.startsWith("4")) return VISA
        // Each prefix test runs only when enough digits exist, so toInt never sees a short
        // substring; 53 is MasterCard, while a lone 2 is still NONE.
        if (digits.length >= 2 && digits.substring(0, 2).toInt() in 51..55) return MASTERCARD
        if (digits.length >= 4 && digits.substring(0, 4).toInt() in 2221..2720) return MASTERCARD
        return NONE
    }

    /**
     * Luhn check on a number of 12 to 19 digits, spaces already removed.
     */
    fun isValid(number: String): Boolean {
        // The length and digit checks come first, so c - '0' below is always between 0 and 9.
        if (number.length !in 12..19 || !number.all { it.isDigit() }) return false
        var sum = 0
        // From the right, every second digit is doubled, and 9 is taken off a result above 9.
        for ((i, c) in number.reversed().withIndex()) {
            var d = c - '0'
            if (i % 2 == 1) {
                d *= 2
                // Doubling gives at most 18, and subtracting 9 equals summing its two digits; for
                // example 7 doubles to 14 and counts as 5.
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    fun isValidType(type: Int): Boolean = type == VISA || type == MASTERCARD

    /**
     * Expiry as MMYY (a "/" or spaces are ignored). The card stays valid until the last day of its
     * month, so 0127 is valid through January 2027.
     */
    fun isValidDate(date: String): Boolean {
        val digits = date.filter { it.isDigit() }
        if (digits.length != 4) return false
        val month = digits.substring(0, 2).toInt()
        // Two-digit years are read as 2000 to 2099.
        val year = 2000 + digits.substring(2, 4).toInt()
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val currentYear = now.get(Calendar.YEAR)
        val currentMonth = now.get(Calendar.MONTH) + 1
        // Months are compared without days, so a card lasts its whole expiry month: if the current
        // month is 3, month 03 of the same year passes and 02 fails.
        return year > currentYear || (year == currentYear && month >= currentMonth)
    }

    /**
     * The AkosCB name of a type id, null for an unknown type.
     */
    fun getCardTypeById(type: Int?): String? = when (type) {
        VISA -> Variables.AKOSCB.CARD.TYPE.VISA
        MASTERCARD -> Variables.AKOSCB.CARD.TYPE.MASTER_CARD
        else -> null
    }

    /**
     * The logo of a saved card's type, or the generic card icon.
     */
    fun getIconByType(type: String?): Int = when (type?.uppercase()) {
        Variables.AKOSCB.CARD.TYPE.VISA -> R.mipmap.visa_logo
        Variables.AKOSCB.CARD.TYPE.MASTER_CARD -> R.mipmap.master_card_logo
        else -> R.drawable.ic_credit_card_wrapped
    }
}
