/*
 * Robolectric test of trip-state notifications on a phone-sized screen. A booking change pushed to
 * the app must post exactly one notification on the "current_trip" channel, with the state title
 * and the trip text. After the notifications switch in settings is turned off, a later change
 * still updates the screen but posts nothing.
 */
package fr.calnofen.allexi.helper

import android.app.NotificationManager
import android.view.View
import android.widget.CompoundButton

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps
import fr.calnofen.allexi.main.PHONE_SCREEN
import fr.calnofen.allexi.main.BookingSteps.orderNow
import fr.calnofen.allexi.main.BookingSteps.push
import fr.calnofen.allexi.main.BookingSteps.texts

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A change of the current trip is notified on the channel the app created for it, unless the notifications setting is off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class TripNotificationsTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun tripStateNotifiedAsTheSettingAllows() {
        val main = BookingSteps.start()
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        orderNow(main)
        // Moves booking 4 to state 5 on the server and pushes the result, which is what the
        // AAT-000004 text and the state_5_notif title below expect.
        push(LocalServer.advanceBooking(4, 5))
        // single() fails unless exactly one notification was posted, so duplicates are caught too.
        val found = notifications.allNotifications.single()
        assertEquals("current_trip", found.channelId)
        // The notification's channel must be one the app registered, not just a matching id
        // string.
        assertTrue(notifications.notificationChannels.any { it.id == found.channelId })
        assertEquals(main.getString(R.string.state_5_notif), found.extras.getString("android.title"))
        assertEquals("Course AAT-000004 vers 4 Rue Larrey, Angers", found.extras.getString("android.text"))
        AppStart.runLooper(5000) // a notification stays 5 s

        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(1000)
        // Unchecking the switch changes the setting, and tapping the command button then returns
        // to the booking screen before the next push.
        main.findViewById<CompoundButton>(R.id.switch_notifications).isChecked = false
        main.findViewById<View>(R.id.command).performClick()
        AppStart.runLooper(1000)
        push(LocalServer.advanceBooking(4, 7))
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.state_7_str)))
        // The state 7 text reached the screen, yet no notification is posted; since the earlier
        // one was already gone, the list must be empty.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
