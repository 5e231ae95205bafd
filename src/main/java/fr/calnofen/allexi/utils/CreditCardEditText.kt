/*
 * A plain AppCompatEditText subclass with no behaviour of its own. Its three constructors forward
 * unchanged, so the view can be built from code or inflated from XML, with or without a default
 * style attribute.
 */
package fr.calnofen.allexi.utils

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * Edit text of the card faces (number, holder, expiry, CVV). Formatting comes from the watchers
 * that AddCreditCardActivity adds, the fonts from FontTypeChange.
 */
class CreditCardEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
