/*
 * Takes a brand-new account through adding its first payment card, using the local server. The
 * test first posts the sign-up form and the SMS check straight to the server, then logs in and
 * opens the cards screen from the drawer's settings. It fills the first-card form by choosing a
 * birth date in the picker. The first-card screen's result is handed to the cards screen by hand
 * with receiveResult, and only after that does the cards screen start the card-adding screen.
 * Finally it checks the confirmation view and the new row in the card list.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.HttpURLConnection
import java.net.URL

/**
 * A first card: a new account (no card user yet) gives its birth date, country and
 * nationality, then the card (registration, the provider's tokenisation, confirmation, 3-D Secure),
 * and the app waits until the server reports the card.
 */
@RunWith(RobolectricTestRunner::class)
class FirstCardTest {

    @After
    fun close() = AppStart.closeAll()

    /** A form post to the server, as the sign-up screens send it. */
    private fun post(path: String, form: String): JSONObject {
        // A 4xx or 5xx reply makes inputStream throw, so a refused form fails the test here
        // instead of returning an error object.
        val c = URL(LocalServer.SERVER_URL + path).openConnection() as HttpURLConnection
        // doOutput turns the request into a POST with a body; the form must already be URL-encoded
        // by the caller, as in %2B for the plus sign of the country code.
        c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    @Test
    fun newUserAddsTheFirstCard() {
        LocalServer.start()
        // The id in the sign-up reply is needed by the SMS check that follows, which finds the
        // code under the country code joined to the nine-digit mobile.
        val id = post("/reservation/ws/subscribers", "firstname=Camille&lastname=Martin&mobile=698765432&email=camille@example.com&country=%2B33&language=fr").getInt("id")
        post("/reservation/ws/subscribers/checksmscode", "userId=$id&password=Secret12&smsCode=" + LocalServer.lastSmsCode("+33698765432"))
        // Logging in only works after the SMS check has confirmed the account; [0] is the main
        // activity.
        val main = AppStart.startAndLogIn("camille@example.com", "Secret12")[0]
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(500)
        main.findViewById<View>(R.id.credit_card).performClick()
        // single() also asserts that opening the cards screen starts exactly one activity.
        val cards = AppStart.launch(shadowOf(main).nextStartedActivity).single()

        cards.findViewById<View>(R.id.fab).performClick()
        val firstIntent = shadowOf(cards).nextStartedActivity
        val first = AppStart.launch(firstIntent).single()
        // The date goes through the dialog's positive button, as a user would set it, so the
        // form's own listener receives it; DatePicker months are zero-based.
        first.findViewById<View>(R.id.birth_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1990, 4, 17)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(200)
        first.findViewById<View>(R.id.button_action).performClick()
        // Once the birth date is set, the form must finish with a result, and that result intent
        // is then given to the cards screen.
        assertTrue(first.isFinishing)
        shadowOf(cards).receiveResult(firstIntent, Activity.RESULT_OK, shadowOf(first).resultIntent)

        val add = AppStart.launch(shadowOf(cards).nextStartedActivity).single()
        // The list shows only the last four digits and writes the expiry as MM/YY, so 0931 must
        // appear as 09/31.
        addCard(add, "4970101234567893", "Camille Martin", "0931", "321")
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.card_confirmed).visibility)
        assertTrue(AppStart.visibleTexts(cards.window.decorView).containsAll(listOf("Camille Martin", "7893", "09/31", "Active")))
    }
}
