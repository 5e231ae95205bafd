/*
 * Asks for a new password from the login screen with a known e-mail. It checks both the message
 * shown on screen and the mail that the local server recorded, which is read back from the
 * server's control path.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View
import android.widget.TextView

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.start.StartActivity

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.net.URL

/** From the login screen, a new password sent by mail. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theServerSendsTheMailAndTheScreenSaysSo() {
        LocalServer.start()
        val screens = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
        // Any start screen launched over the main activity is finished, so that screens[0] is the
        // main activity whose login button is clicked.
        screens.filterIsInstance<StartActivity>().forEach { it.finish() }
        screens[0].findViewById<View>(R.id.login).performClick()
        // last() takes the newest of the activities started, which is the login screen.
        val login = AppStart.launch(shadowOf(screens[0]).nextStartedActivity).last()
        login.findViewById<TextView>(R.id.mail).text = "test@example.com"
        login.findViewById<View>(R.id.button_forgot_password).performClick()
        assertTrue(login.shows("Un message vous a été envoyé par mail."))
        // BuildConfig.SERVER_URL is the address the app itself calls, so the mail comes from the
        // server that handled the reset; the mail text serves as the failure message.
        val mail = URL(BuildConfig.SERVER_URL + "/control/mail?email=test@example.com").readText()
        assertTrue(mail, mail.contains("Nouveau mot de passe"))
    }
}
