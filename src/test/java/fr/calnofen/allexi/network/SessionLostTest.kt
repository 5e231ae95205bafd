/*
 * Logs in, resets the test account's password straight on the server, then opens the trips screen.
 * It expects the authentication popup and a logged-out main screen, and closes AppStart after the
 * test.
 */
package fr.calnofen.allexi.network

import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import java.net.URL

/** A 401 from a call of the logged-in session shows the authentication popup and logs out. */
@RunWith(RobolectricTestRunner::class)
class SessionLostTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun a401ShowsThePopupAndLogsOut() {
        val main = AppStart.startAndLogIn()[0]
        // a new password asked from elsewhere: the app's credentials no longer hold
        URL(BuildConfig.SERVER_URL + "/reservation/api/v1/user/resetting-password?email=test@example.com").readText()
        main.findViewById<View>(R.id.trip).performClick()
        // Lets the trips call and its failure be handled before the popup is read.
        AppStart.runLooper()
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        assertTrue(AppStart.visibleTexts(popup.window!!.decorView).contains(main.getString(R.string.layout_auth_error)))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.login_buttons).visibility)
        // A drawer locked closed cannot be opened by a swipe, so the side menu stays shut once
        // logged out.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.findViewById<DrawerLayout>(R.id.drawerLayout).getDrawerLockMode(GravityCompat.START))
    }
}
