/*
 * Follows the wrong-number link from the code screen to the edit screen, changes the number there,
 * then checks the new code screen and the local server's SMS record. Each screen is launched by
 * hand from the intent its predecessor started, and last() takes the newest of the activities
 * launched. A second round checks that the edit screen now starts from the changed number.
 */
package fr.calnofen.allexi.main

import android.view.View
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the code screen, a new number; the code goes to it and the code screen shows it. */
@RunWith(RobolectricTestRunner::class)
class ChangePhoneTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theNewNumberGetsTheCodeAndIsKept() {
        val codeScreen = signUpToCodeScreen().third
        codeScreen.findViewById<View>(R.id.wrong_phone).performClick()
        val edit = AppStart.launch(shadowOf(codeScreen).nextStartedActivity).last()
        val phone = edit.findViewById<TextView>(R.id.phone)
        // The edit screen starts with the sign-up number in national form, without +33.
        assertEquals("698765432", phone.text.toString())
        phone.text = "611223344"
        edit.findViewById<View>(R.id.button_next).performClick()
        AppStart.runLooper()

        val newCodeScreen = AppStart.launch(shadowOf(edit).nextStartedActivity).last()
        // The new code screen shows the number in international form: 611223344 becomes
        // +33611223344.
        assertEquals("+33611223344", newCodeScreen.findViewById<TextView>(R.id.telephone).text.toString())
        // The server recorded a code sent to the new number, under its international form.
        assertNotNull(LocalServer.lastSmsCode("+33611223344"))
        // changing it again starts from the new number
        newCodeScreen.findViewById<View>(R.id.wrong_phone).performClick()
        val again = AppStart.launch(shadowOf(newCodeScreen).nextStartedActivity).last()
        assertEquals("611223344", again.findViewById<TextView>(R.id.phone).text.toString())
    }
}
