/*
 * Covers sign-up from the logged-out main screen and holds helpers shared by the package's account
 * tests. signUp drives the whole path against the local server: French SIM, launch, onboarding
 * closed, form filled and sent, number confirmed in the dialog. signUpToCodeScreen goes on to the
 * SMS code screen the form starts. The two tests differ only by e-mail: a new one reaches the code
 * screen with a code held by the server, and one already registered keeps the form open with an
 * error.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.start.StartActivity

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-up from the logged-out main screen's button, up to the code screen. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theFormIsSentAfterTheNumberIsConfirmedAndTheCodeScreenOpens() {
        val (_, dialog, codeScreen) = signUpToCodeScreen()
        // These texts were captured in signUp before OK was tapped, in view order: the message,
        // the number with its country prefix, and both buttons.
        assertEquals(listOf("Un code va être envoyé par SMS au numéro :", SIGN_UP_PHONE, "Modifier", "OK"), dialog)
        assertEquals(ConfirmSmsActivity::class.java, codeScreen.javaClass)
        assertEquals(SIGN_UP_PHONE, codeScreen.findViewById<TextView>(R.id.telephone).text.toString())
        // The server keeps the last code sent to each number, so a non-null code shows the request
        // reached it.
        assertNotNull(LocalServer.lastSmsCode(SIGN_UP_PHONE))
    }
}

/** Sign-up refused by the server: an e-mail that already has an account; the form says so and stays. */
@RunWith(RobolectricTestRunner::class)
class SignUpRefusedTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun anEmailInUseIsRefused() {
        val form = signUp("test@example.com").third
        assertTrue(form.shows("ERREUR : Un compte existe déjà avec cette adresse e-mail"))
        // No activity was started from the form, which means the code screen never opened.
        assertNull(shadowOf(form).nextStartedActivity)
    }
}

// Helpers shared by the account tests of this package.

internal const val SIGN_UP_PHONE = "+33698765432"

/**
 * A user with a French SIM opens the app, leaves the onboarding, taps the sign-up button, fills the
 * form with [email] and confirms the number; returns the main screen, the texts of the confirm
 * dialog and the form.
 */
internal fun signUp(email: String): Triple<Activity, List<String>, Activity> {
    val app = RuntimeEnvironment.getApplication()
    // The SIM country is set before launch. The local number typed below, "698765432", is expected
    // back as SIGN_UP_PHONE, "+33698765432", in the dialog and on the code screen.
    shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("fr")
    LocalServer.start()
    val screens = AppStart.launch(Intent(app, BaseActivity::class.java))
    // The launch also brings up the onboarding screen. Finishing it leaves the main screen,
    // screens[0], free to take the tap.
    screens.filterIsInstance<StartActivity>().forEach { it.finish() }
    val main = screens[0]
    main.findViewById<View>(R.id.signin).performClick()
    // The form is the last of the activities this launch brings up.
    val form = AppStart.launch(shadowOf(main).nextStartedActivity).last()
    mapOf(R.id.nom to "Martin", R.id.prenom to "Claire", R.id.mail to email,
        R.id.password to "Secret12", R.id.telephone to "698765432").forEach { (id, text) -> form.findViewById<TextView>(id).text = text }
    form.findViewById<View>(R.id.button_action).performClick()
    // The dialog's texts are read before OK closes it. Tapping OK is what lets the form go to the
    // server.
    val dialog = ShadowDialog.getLatestDialog()
    val texts = AppStart.visibleTexts(dialog.window!!.decorView)
    dialog.findViewById<View>(R.id.btn_ok).performClick()
    return Triple(main, texts, form)
}

/** [signUp] of a new user, on to the code screen it opens; returns the main screen, the dialog's texts and the code screen. */
internal fun signUpToCodeScreen(): Triple<Activity, List<String>, Activity> {
    val (main, texts, form) = signUp("claire@example.com")
    // Runs the looper so the server's answer is handled and the form starts the code screen before
    // its intent is read.
    AppStart.runLooper()
    return Triple(main, texts, AppStart.launch(shadowOf(form).nextStartedActivity).last())
}

/** Whether [text] shows on this screen within a short while (a snackbar stays a few seconds). */
internal fun Activity.shows(text: String): Boolean {
    // Polls up to 60 times, running the looper 50 ms each time, for about 3 s in all, and returns
    // as soon as the text is visible. A text that appears only after that counts as not shown.
    repeat(60) {
        if (text in AppStart.visibleTexts(window.decorView)) return true
        AppStart.runLooper(50)
    }
    return false
}

/** The logged-in main screen: drawer unlocked, no login buttons, the user's name and e-mail in the drawer. */
internal fun assertLoggedIn(main: Activity, firstname: String, email: String) {
    // The first two checks show the drawer can be opened and the login buttons are gone. The last
    // two show the drawer header belongs to this account.
    assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.findViewById<DrawerLayout>(R.id.drawerLayout).getDrawerLockMode(GravityCompat.START))
    assertEquals(View.GONE, main.findViewById<View>(R.id.login_buttons).visibility)
    assertEquals(firstname, main.findViewById<TextView>(R.id.name_taxi).text.toString())
    assertEquals(email, main.findViewById<TextView>(R.id.account_taxi).text.toString())
}
