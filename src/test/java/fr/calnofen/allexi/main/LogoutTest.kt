/*
 * Logs in, opens the drawer's settings and taps log out. It then checks three signs of the
 * logged-out state: the login buttons are visible again, the start drawer is locked closed, and
 * the login preference is false.
 */
package fr.calnofen.allexi.main

import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Log out from the drawer's settings. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun logOutFromTheSettings() {
        val main = AppStart.startAndLogIn()[0]
        main.findViewById<View>(R.id.settings).performClick()
        // Each click is followed by 500 ms of the main looper so that the settings panel opens and
        // the logout work completes.
        AppStart.runLooper(500)
        main.findViewById<View>(R.id.logout).performClick()
        AppStart.runLooper(500)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.login_buttons).visibility)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.findViewById<DrawerLayout>(R.id.drawerLayout).getDrawerLockMode(GravityCompat.START))
        // getBoolean falls back to false, so this also passes when the key has been removed rather
        // than set to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("login", false))
    }
}
