/*
 * Robolectric test that a token handed to ListenerService.onNewToken ends up stored on the local
 * server for the logged-in seed account.
 */
package fr.calnofen.allexi.fcm

import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Firebase hands a new push token to the app's messaging service (Firebase's own servers are
 * not here: the test calls the service as Firebase does); the token reaches the user's account.
 */
@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aNewTokenReachesTheServer() {
        AppStart.startAndLogIn()
        Robolectric.buildService(ListenerService::class.java).create().get().onNewToken("jeton-fcm-2")
        // Runs the queued work so the upload posted by the service has finished before the server
        // is queried.
        AppStart.runLooper()
        assertEquals("jeton-fcm-2", LocalServer.mobileToken("test@example.com"))
    }
}
