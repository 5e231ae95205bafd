/*
 * Rewrites the card number field after each edit into groups of four digits. Each call that is not
 * nested then updates a logo ImageView and the CreditCardType callback from
 * CreditCardUtils.getCardTypeFromNumber.
 */
package fr.calnofen.allexi.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView

import fr.alloangerstaxi.android.R

/**
 * Card number field: keeps up to 16 digits in groups of four ("4970 1012 3456 7890"), shows the
 * logo of the type read from the first digits and reports that type after every change.
 */
class CreditCardFormattingTextWatcher(
    private val editText: EditText,
    private val imageView: ImageView,
    private val cardType: CreditCardType
) : TextWatcher {

    /**
     * Receives CreditCardUtils.NONE, VISA or MASTERCARD.
     */
    interface CreditCardType {
        fun setCardType(type: Int)
    }

    // Replacing the text calls this watcher again: that nested call is skipped.
    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (isFormatting || s == null) return

        val digits = s.toString().filter { it.isDigit() }.take(MAX_DIGITS)
        // For example 17 typed digits are cut to 16 and shown as four groups of four, while 6
        // digits give 4970 10.
        val formatted = digits.chunked(4).joinToString(" ")
        if (formatted != s.toString()) {
            isFormatting = true
            s.replace(0, s.length, formatted)
            editText.setSelection(s.length)
            isFormatting = false
        }

        // The type is computed whether or not a rewrite happened, so the callback fires after
        // every edit, including one that empties the field and reports NONE.
        val type = CreditCardUtils.getCardTypeFromNumber(digits)
        // Resource id 0 clears the image when the type is unknown.
        imageView.setImageResource(
            when (type) {
                CreditCardUtils.VISA -> R.mipmap.visa_logo
                CreditCardUtils.MASTERCARD -> R.mipmap.master_card_logo
                else -> 0
            }
        )
        cardType.setCardType(type)
    }

    companion object {
        private const val MAX_DIGITS = 16
    }
}
