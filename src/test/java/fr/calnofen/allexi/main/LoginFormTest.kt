/*
 * Checks the login and sign-up form of LoginActivity. In three cases the form stops before any
 * request reaches the server; the last case is a reset the server refuses. Each test starts and
 * resets the local server and sets the SIM country, then opens the form with a type extra: 1 for
 * the sign-up fields, 0 for the forgot-password cases. fill and send give every test the same data
 * and the same submit-then-wait step. A form that refuses to send shows up as no dialog at all
 * after send.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The checks of the login and sign-up form (LoginActivity) before anything is sent, and a refused reset. */
@RunWith(RobolectricTestRunner::class)
class LoginFormTest {

    @Before
    fun server() {
        LocalServer.start()
        LocalServer.reset()
        val app = RuntimeEnvironment.getApplication()
        // The phone-number check expects the +33 prefix, so the SIM country is set before any form
        // is opened.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("fr")
    }

    @After
    fun close() = AppStart.closeAll()

    private fun form(type: Int): Activity =
        AppStart.launch(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("type", type)).last()

    private fun Activity.fill(phone: String) =
        mapOf(R.id.nom to "Martin", R.id.prenom to "Claire", R.id.mail to "claire@example.com", R.id.password to "Secret12",
            R.id.telephone to phone).forEach { (id, text) -> findViewById<TextView>(id).text = text }

    /**
     * The click is followed by 200 ms of the main looper, so that validation markers or a
     * confirmation dialog exist before the asserts.
     */
    private fun Activity.send() {
        findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(200)
    }

    @Test
    fun anEmptySignUpFormIsMarkedAndNotSent() {
        val form = form(1)
        form.send()
        assertNull(ShadowDialog.getLatestDialog())
        // compoundDrawables[2] is the right-hand drawable, and every empty field must carry one as
        // its error marker.
        listOf(R.id.nom, R.id.prenom, R.id.mail, R.id.password, R.id.telephone).forEach {
            assertNotNull(form.findViewById<TextView>(it).compoundDrawables[2])
        }
    }

    @Test
    fun aFrenchMobileNeedsNineDigitsOnceItsLeadingZeroIsDropped() {
        val form = form(1)
        // With its leading zero the number has ten digits and is refused. The zero is dropped only
        // when focus leaves the field, so focus moves on to the mail field. The second send then
        // shows a dialog with +33 and the nine digits.
        form.fill("0698765432")
        form.send()
        assertNull(ShadowDialog.getLatestDialog())
        // leaving the field drops the leading zero
        form.findViewById<View>(R.id.telephone).requestFocus()
        form.findViewById<View>(R.id.mail).requestFocus()
        assertEquals("698765432", form.findViewById<TextView>(R.id.telephone).text.toString())
        form.send()
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("+33698765432"))
    }

    @Test
    fun forgotPasswordAsksForTheEmail() {
        val form = form(0)
        form.findViewById<View>(R.id.button_forgot_password).performClick()
        // An empty mail field gets the isEmpty error and no reset request is made.
        assertEquals(form.getString(R.string.isEmpty), form.findViewById<TextView>(R.id.mail).error.toString())
    }

    @Test
    fun forgotPasswordForAnUnknownEmailSaysItFailed() {
        val form = form(0)
        form.findViewById<TextView>(R.id.mail).text = "inconnu@example.com"
        form.findViewById<View>(R.id.button_forgot_password).performClick()
        // Here the address passes the local checks, and the server's refusal is shown as this
        // error text.
        assertTrue(form.shows("ERREUR : impossible de réinitialiser le mot de passe"))
    }
}
