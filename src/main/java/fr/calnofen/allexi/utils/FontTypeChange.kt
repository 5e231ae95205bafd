/*
 * Maps a small integer code to one of the platform's built-in typefaces, so card fields can switch
 * fonts without loading any asset.
 */
package fr.calnofen.allexi.utils

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces of the card faces, chosen by number: 1 bold (CVV), 3 monospace (number and holder,
 * like embossed digits); any other number gives the default typeface. System families only, so
 * no font file is needed; the context is kept for the callers' form.
 */
class FontTypeChange(@Suppress("unused") private val context: Context) {

    fun getFontface(type: Int): Typeface = when (type) {
        1 -> Typeface.DEFAULT_BOLD
        3 -> Typeface.MONOSPACE
        else -> Typeface.DEFAULT
    }
}
