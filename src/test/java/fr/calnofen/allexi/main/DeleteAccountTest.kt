/*
 * Opens settings from the main screen, taps delete and uses the password dialog twice. A wrong
 * password leaves the dialog open with the login error, and the account stays on the local server.
 * The right password closes the dialog, removes the account and shows a success alert. Confirming
 * that alert returns the main screen to its logged-out state, with the login buttons visible.
 */
package fr.calnofen.allexi.main

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Delete the account from the drawer's settings, confirmed by the password. */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aWrongPasswordKeepsTheDialogAndTheRightOneDeletes() {
        // The first activity returned is the one used as the main screen.
        val main = AppStart.startAndLogIn()[0]
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(500)
        main.findViewById<View>(R.id.delete).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val password = dialog.findViewById<TextView>(R.id.delete_account_password)
        // The same field is reused for both attempts; only its text changes.
        password.text = "Faux1234"
        dialog.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper()
        // A refused password keeps the dialog open, so the user can try again.
        assertTrue(dialog.isShowing)
        assertTrue(AppStart.visibleTexts(dialog.window!!.decorView).contains(main.getString(R.string.error_login_mdp)))
        assertTrue(LocalServer.hasAccount("test@example.com"))

        password.text = "Test1234"
        dialog.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper()
        assertFalse(dialog.isShowing)
        assertFalse(LocalServer.hasAccount("test@example.com"))
        // The success message is a separate AlertDialog, the latest one shown after the password
        // dialog closed.
        val done = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppStart.visibleTexts(done.window!!.decorView).contains(main.getString(R.string.delete_account_success)))
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(500)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.login_buttons).visibility)
    }
}
