/*
 * Types a wrong code, then the code the local server recorded for the sign-up number, into the pin
 * field. Only the second one closes the code screen and logs in.
 */
package fr.calnofen.allexi.main

import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The code sent by SMS, typed into the code screen, confirms the account and logs in. */
@RunWith(RobolectricTestRunner::class)
class ConfirmCodeTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneLogsIn() {
        val (main, _, codeScreen) = signUpToCodeScreen()
        val code = LocalServer.lastSmsCode(SIGN_UP_PHONE)!!
        val pin = codeScreen.findViewById<TextView>(R.id.pin_code)
        // Chooses a code that cannot match: 1111 if the real code is 0000, and 0000 otherwise.
        pin.text = if (code == "0000") "1111" else "0000"
        // Setting the text alone triggers the check; no button is pressed.
        assertTrue(codeScreen.shows("ERREUR : Le nombre de demande a été dépassé"))
        assertFalse(codeScreen.isFinishing)

        pin.text = code
        AppStart.runLooper(2000)
        assertTrue(codeScreen.isFinishing)
        assertLoggedIn(main, "Claire", "claire@example.com")
    }
}
