/*
 * Logs in from the main screen's login button against the local server, first with a wrong
 * password and then with the right one. The wrong attempt must leave the login screen open and the
 * global login flag off, and no session-lost dialog may appear. The right attempt must finish the
 * login screen, and assertLoggedIn checks the account on the main activity.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.start.StartActivity
import fr.calnofen.allexi.utils.Variables

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Log in with e-mail and password from the main screen's button. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        LocalServer.start()
        val screens = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
        // Start screens are finished so that screens[0] is the main activity.
        screens.filterIsInstance<StartActivity>().forEach { it.finish() }
        val main = screens[0]
        main.findViewById<View>(R.id.login).performClick()
        val login = AppStart.launch(shadowOf(main).nextStartedActivity).last()
        login.findViewById<TextView>(R.id.mail).text = "test@example.com"
        login.findViewById<TextView>(R.id.password).text = "Faux1234"
        login.findViewById<View>(R.id.button_action).performClick()
        assertTrue(login.shows(login.getString(R.string.error_login_mdp_pass)))
        // Both must be false: the screen stays open and Variables.IS_LOGGED_IN stays off.
        assertFalse(login.isFinishing || Variables.IS_LOGGED_IN)
        // the server's 401 is a wrong password here, not a lost session: no session popup
        assertTrue(ShadowDialog.getShownDialogs().none { login.getString(R.string.layout_auth_error) in AppStart.visibleTexts(it.window!!.decorView) })

        login.findViewById<TextView>(R.id.password).text = "Test1234"
        login.findViewById<View>(R.id.button_action).performClick()
        // 2000 ms of the looper gives the login request and what follows it time to finish before
        // the checks.
        AppStart.runLooper(2000)
        assertTrue(login.isFinishing)
        assertLoggedIn(main, "Jean", "test@example.com")
    }
}
