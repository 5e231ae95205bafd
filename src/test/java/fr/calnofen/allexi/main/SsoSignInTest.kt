/*
 * Checks launch for a user whose saved login used an external sign-in service that is not
 * available here. launchWithSso writes the saved-login preferences before the server and the app
 * start, then walks the logged-out path through to the login screen. Each test class only supplies
 * its own sso_type and e-mail.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View

import androidx.preference.PreferenceManager

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.start.StartActivity

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Google and Facebook sign-in, and the automatic login at launch through them: these run inside
 * their own services, absent here.
 * A user last logged in with one of them (sso_type "2" or "1") is asked of that service at launch;
 * with no account there, the app starts logged out (onboarding on top, login buttons), and the
 * login screen keeps both buttons hidden, as its code leaves them.
 */
private fun launchWithSso(ssoType: String, email: String) {
    // commit writes synchronously, so the values are stored before the launch below reads any
    // preferences.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("login", true)
        .putString("sso_type", ssoType).putString("reqEmail", email).putString("password", "jeton").commit()
    LocalServer.start()
    val screens = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
    // The onboarding screen on top shows the automatic login did not happen. It is finished so the
    // main screen's login button can be tapped.
    assertEquals(listOf(BaseActivity::class.java, StartActivity::class.java), screens.map { it.javaClass })
    val main = screens[0]
    assertEquals(View.VISIBLE, main.findViewById<View>(R.id.login_buttons).visibility)
    screens[1].finish()
    main.findViewById<View>(R.id.login).performClick()
    val login = AppStart.launch(shadowOf(main).nextStartedActivity).last()
    assertEquals(View.GONE, login.findViewById<View>(R.id.btn_g).visibility)
    assertEquals(View.GONE, login.findViewById<View>(R.id.btn_fb).visibility)
}

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun noGoogleAccountStartsLoggedOut() = launchWithSso("2", "2_test@example.com")
}

@RunWith(RobolectricTestRunner::class)
class FacebookSignInTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun noFacebookTokenStartsLoggedOut() = launchWithSso("1", "1_test@example.com")
}
