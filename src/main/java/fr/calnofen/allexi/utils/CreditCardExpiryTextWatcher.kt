/*
 * Reformats the expiry field after each edit from its digits alone, writing the text back only
 * when the result differs from what is shown.
 */
package fr.calnofen.allexi.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Expiry field as MM/YY: at most four digits, the slash added once the year starts. A first digit
 * above 1 is a month on its own, so "5" becomes "05".
 */
class CreditCardExpiryTextWatcher(private val editText: EditText) : TextWatcher {

    // Replacing the text calls this watcher again: that nested call is skipped.
    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (isFormatting || s == null) return

        // Only digits survive, so a typed slash or letter is dropped; for example typing 1, 2, 5
        // gives 12/5, and typing 7 then 3 gives 07/3.
        var digits = s.toString().filter { it.isDigit() }
        if (digits.isNotEmpty() && digits[0] > '1') {
            digits = "0$digits"
        }
        digits = digits.take(4)
        // The slash appears only with a third digit, so deleting back over it stays possible.
        val formatted = if (digits.length > 2) digits.substring(0, 2) + "/" + digits.substring(2) else digits
        if (formatted != s.toString()) {
            isFormatting = true
            // Putting the cursor at the end keeps further typing appending after the text was
            // rewritten.
            s.replace(0, s.length, formatted)
            editText.setSelection(s.length)
            isFormatting = false
        }
    }
}
