/*
 * Robolectric tests of automatic login at launch, both starting from the preferences an e-mail
 * login leaves. With the right password, a launch gives only BaseActivity with the user logged in.
 * If the server's password changes between two launches in the same process, the second launch
 * ends with the session-error popup, a StartActivity and visible login buttons.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View

import androidx.preference.PreferenceManager

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.start.StartActivity

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

import java.net.URL

/** The preferences an e-mail login leaves behind (LoginActivity.logInSetup and the login answer). */
private fun loggedInBefore(password: String) {
    // commit() writes synchronously, so the flags are stored before any activity starts.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("login", true)
        .putString("sso_type", "0").putString("reqEmail", "test@example.com").putString("password", password).commit()
}

/** A user who logged in before is logged in again at launch, without the login screen. */
@RunWith(RobolectricTestRunner::class)
class AutoLoginTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theLaunchLogsInAgain() {
        loggedInBefore("Test1234")
        LocalServer.start()
        val screens = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
        // Only BaseActivity opens, which shows the login screen was skipped.
        assertEquals(listOf(BaseActivity::class.java), screens.map { it.javaClass })
        assertLoggedIn(screens[0], "Jean", "test@example.com")
    }
}

/**
 * Automatic login refused: the user left the app with back (the process stays) and the password changed on the
 * web site since; the next launch shows the session popup and the logged-out screen, as a cold start does.
 */
@RunWith(RobolectricTestRunner::class)
class AutoLoginRefusedTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theLaunchEndsLoggedOut() {
        loggedInBefore("Test1234")
        LocalServer.start()
        val launcher = Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java)
        AppStart.launch(launcher)
        // Closes the screens but keeps the process, so in-memory state from the first launch
        // remains.
        AppStart.closeAll()
        // A GET to the server's password-reset endpoint changes the password, so the stored
        // "Test1234" no longer works.
        URL(BuildConfig.SERVER_URL + "/reservation/api/v1/user/resetting-password?email=test@example.com").readText()
        val screens = AppStart.launch(launcher)
        // A StartActivity follows BaseActivity, which is the logged-out path.
        assertEquals(listOf(BaseActivity::class.java, StartActivity::class.java), screens.map { it.javaClass })
        val popup = AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(popup.contains(screens[0].getString(R.string.layout_auth_error)))
        // The login buttons are visible on the first screen, as after a cold start without a
        // session.
        assertEquals(View.VISIBLE, screens[0].findViewById<View>(R.id.login_buttons).visibility)
    }
}
