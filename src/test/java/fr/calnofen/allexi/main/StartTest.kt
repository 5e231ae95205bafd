/*
 * Checks the first launch with no saved login. The app opens the main screen with the onboarding
 * screen above it, in that order, and the main screen shows its login buttons with both the login
 * and sign-up texts. The texts come from resources, so the check follows the strings the app
 * itself resolves.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View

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

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun loggedOutUserSeesTheLoginButtonsWithTheOnboardingOnTop() {
        LocalServer.start()
        val screens = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
        assertEquals(listOf(BaseActivity::class.java, StartActivity::class.java), screens.map { it.javaClass })
        val main = screens[0]
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.login_buttons).visibility)
        val texts = AppStart.visibleTexts(main.window.decorView)
        assertTrue(texts.containsAll(listOf(main.getString(R.string.layout_login), main.getString(R.string.layout_signin))))
    }
}
