/*
 * Checks the drawer's share and privacy policy entries for a logged-in user. The started-intent
 * queue is drained first so each tap's intent can be read on its own. Share must start a chooser
 * that wraps a plain-text intent whose text ends with this package's id. The privacy policy intent
 * is launched so the page's toolbar title and the URL its WebView loaded can be checked.
 */
package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View
import android.webkit.WebView

import com.google.android.material.appbar.MaterialToolbar

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShareAndPrivacyTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun sharesTheAppAndShowsThePrivacyPolicy() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        val app = shadowOf(main.application)
        while (app.nextStartedActivity != null) continue

        main.findViewById<View>(R.id.share).performClick()
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT. The !! fails the test if that
        // extra is missing.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + main.packageName))

        main.findViewById<View>(R.id.privacy_policy).performClick()
        val page = AppStart.launch(app.nextStartedActivity).single()
        assertEquals(main.getString(R.string.privacy_policy_title), page.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith("/politique-de-confidentialite"))
    }
}
