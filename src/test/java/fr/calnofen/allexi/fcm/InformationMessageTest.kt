/*
 * Robolectric test that a "MESS" push shows its title and text in a popup at the next launch of
 * BaseActivity, and not again after a relaunch. The message goes straight to ListenerService
 * before the local server starts and before any screen exists. popups() counts the shown dialogs
 * that hold both strings, and the count must still be one after the second launch.
 */
package fr.calnofen.allexi.fcm

import android.content.Intent

import com.google.firebase.messaging.RemoteMessage

import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BaseActivity

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** An information message pushed to the app's messaging service shows in a popup at the next start, once. */
@RunWith(RobolectricTestRunner::class)
class InformationMessageTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun thePushedMessageShowsOnceAtTheStart() {
        // A new service instance receives the data map the way Firebase delivers it, with the
        // message body as a JSON string holding a title and a text.
        Robolectric.buildService(ListenerService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app")
            .addData("action", "MESS").addData("message", """{"title":"Travaux","message":"Gare fermée ce soir"}""").build())
        LocalServer.start()
        val start = Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java)
        AppStart.launch(start)
        assertEquals(1, popups())
        AppStart.closeAll()
        AppStart.launch(start)
        assertEquals(1, popups())
    }

    /**
     * Counts every shown dialog whose visible texts include both the title and the body, so a
     * second popup would make the count 2.
     */
    private fun popups() = ShadowDialog.getShownDialogs()
        .count { AppStart.visibleTexts(it.window!!.decorView).containsAll(listOf("Travaux", "Gare fermée ce soir")) }
}
