/*
 * Keeps a text field's right-hand icon in step with its content as the user types, and leaves the
 * left icon it was given untouched.
 */
package fr.calnofen.allexi.main

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import fr.alloangerstaxi.android.R

/**
 * Form field watcher, the class form of LoginActivity.loginTextWatcher: as soon as the field
 * changes, the right-hand error icon gives way to the clear icon (none when empty).
 * drawableLeft is the field's own left icon, 0 for none, and is kept as it is.
 */
class LoginTextWatcher(private val v: TextView, private val drawableLeft: Int) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // This runs on every change, including text set from code. The top and bottom slots are
        // always cleared, so any icon placed there before is gone after the first change.
        if (s.isEmpty()) {
            v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0)
        } else {
            v.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, R.drawable.ic_clear, 0)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
