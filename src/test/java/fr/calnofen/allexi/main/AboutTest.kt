/*
 * Robolectric test of the contact page for a logged-in user on a 411x891 dp screen. It checks the
 * company texts, then each action: the call asks for CALL_PHONE and then a confirmation, the mail
 * goes through a chooser, the website opens a view intent, and the legal notices open
 * SimpleWebActivity on the server's /legal page. Every check reads the application's queue of
 * started activities, which is drained first.
 */
package fr.calnofen.allexi.main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AlertDialog

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.start.SimpleWebActivity

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AboutTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun showsTheCompanyAndCallsWritesBrowsesAndOpensTheLegalNotices() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        // Closes a popup left open by login, if there is one, so clicks reach the main screen.
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.contact).performClick()
        AppStart.runLooper(1000)
        val texts = AppStart.visibleTexts(main.findViewById(R.id.contentFragment))
        assertTrue(texts.containsAll(listOf("Allo Angers Taxi", "Place de la Gare, 49100 Angers")))
        val app = shadowOf(main.application)
        // Empties the queue of started activities so that each nextStartedActivity read below sees
        // only what the next tap started.
        while (app.nextStartedActivity != null) continue

        // the call asks for the phone permission first, then for a confirmation
        main.findViewById<View>(R.id.phone).performClick()
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Takes the permission prompt's intent off the queue so the call intent is the next one
        // read.
        app.nextStartedActivity // the system's permission prompt
        app.grantPermissions(Manifest.permission.CALL_PHONE)
        // With the permission granted, the second tap opens the confirmation dialog instead of
        // asking again.
        main.findViewById<View>(R.id.phone).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(300)
        val call = app.nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel", call.data!!.scheme)

        main.findViewById<View>(R.id.mail).performClick()
        // The mail intent arrives wrapped in a chooser, and the real ACTION_SEND intent is its
        // EXTRA_INTENT.
        val mail = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.size)

        main.findViewById<View>(R.id.website).performClick()
        assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)

        main.findViewById<View>(R.id.legal).performClick()
        AppStart.runLooper(1500)
        val legal = app.nextStartedActivity
        assertEquals(SimpleWebActivity::class.java.name, legal.component!!.className)
        // The web page URL is the build's server URL with "/legal" appended, passed in the
        // "web_url" extra.
        assertEquals(BuildConfig.SERVER_URL + "/legal", legal.getStringExtra("web_url"))
    }
}
