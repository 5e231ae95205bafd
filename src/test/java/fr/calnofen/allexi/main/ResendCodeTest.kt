/*
 * Checks that tapping resend on the SMS code screen, reached through signUpToCodeScreen, shows the
 * confirmation text and then disables the button, so a second tap cannot send again.
 */
package fr.calnofen.allexi.main

import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The code screen sends the code again, once per tap. */
@RunWith(RobolectricTestRunner::class)
class ResendCodeTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theCodeIsSentAgain() {
        val codeScreen = signUpToCodeScreen().third
        val resend = codeScreen.findViewById<View>(R.id.resend_code)
        resend.performClick()
        assertTrue(codeScreen.shows("Le SMS à correctement été envoyé"))
        assertFalse(resend.isEnabled)
    }
}
