/*
 * Checks the settings panel of a logged-in user on a large phone screen. After login, any dialog
 * still open is dismissed and the settings view is opened. Each control is then tapped, and its
 * effect is read back from BaseActivity.mPreferences or from the activities the application was
 * asked to start. The dark theme choice is only stored and highlighted: the default night mode
 * stays FOLLOW_SYSTEM during this run.
 */
package fr.calnofen.allexi.main

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun switchesChoosesTheThemeAndOpensAccountAndCards() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        // Login may leave a dialog on top. The ?. skips the dismiss when none is shown.
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(1000)
        val prefs = BaseActivity.mPreferences

        main.findViewById<View>(R.id.switch_notifications).performClick()
        main.findViewById<View>(R.id.switch_calendar).performClick()
        // The fallback values, true and -1, differ from the expected ones, so a key that was never
        // written fails the check instead of passing by default.
        assertFalse(prefs.getBoolean("notifications", true))
        assertEquals(1, prefs.getInt("calendar_publish", -1))

        // the theme is kept for the next start, as MainApplication applies it
        main.findViewById<View>(R.id.theme_dark_layout).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("theme", -1))
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), main.findViewById<TextView>(R.id.theme_dark_txt).currentTextColor)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())

        val app = shadowOf(main.application)
        // Drains every intent started so far, so the next nextStartedActivity returns only the one
        // the following tap starts.
        while (app.nextStartedActivity != null) continue
        main.findViewById<View>(R.id.infos).performClick()
        assertEquals(AccountActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // in-app cards are enabled for this account: the cards screen is offered
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.credit_card).visibility)
        main.findViewById<View>(R.id.credit_card).performClick()
        assertEquals(CreditCardsActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
