/*
 * Drives a booking up to the calendar prompt, then plays two system steps that Robolectric does
 * not show by itself: the accounts permission request and the account picker's result. An account
 * is registered on the shadow AccountManager before the order, and the time chosen is tomorrow at
 * 9:30. After the picker answers, the test polls the local server until an event exists for that
 * account. It then checks the event's location, the start of its description, and its start and
 * end times, the end coming exactly one hour after the start.
 */
package fr.calnofen.allexi.main

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.chooseDate
import fr.calnofen.allexi.main.BookingSteps.dialogTexts
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.order

import localserver.LocalServer

import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A reservation put into the Google calendar of the account chosen on the phone. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGoogleAuth::class], qualifiers = PHONE_SCREEN)
class CalendarTest {

    /**
     * Runs after every test so that the activities and app state started by one test do not carry
     * into the next.
     */
    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aReservationGoesIntoTheCalendarOfTheChosenAccount() {
        val main = BookingSteps.start()
        // Registered on the shadow AccountManager with the com.google account type before
        // ordering, so the device already holds that account when the permission and picker steps
        // come.
        shadowOf(AccountManager.get(main)).addAccount(Account("jean.dupont@example.com", "com.google"))
        openOrder(main, R.id.button_commander_resa)
        // Tomorrow at 9:30 local time. Adding the day first keeps the date valid across a month
        // end (the 31st rolls to the 1st), and only then are the hour and minute fixed. Seconds
        // and milliseconds stay those of now; the minute-level format below drops them.
        val at = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30) }
        chooseDate(main, at)
        order(main)
        // Confirms the order dialog; the next dialog is expected to ask about the calendar.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(500)
        assertTrue(dialogTexts().contains(main.getString(R.string.layout_calendar_question)))
        // Accepting the calendar question is what leads to the permission request checked below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(500)

        // the system's prompt for the accounts permission, allowed
        val asked = shadowOf(main).lastRequestedPermission
        // Exactly one permission is asked for, and it is GET_ACCOUNTS.
        assertEquals(listOf(Manifest.permission.GET_ACCOUNTS), asked.requestedPermissions.toList())
        // Granted on the application before the callback is delivered, so any permission check
        // made from the callback already sees the grant.
        shadowOf(main.application).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppStart.runLooper(500)

        // the account picker hands the chosen account back
        val picker = shadowOf(main).nextStartedActivityForResult
        // Stands in for the picker; its result carries only the chosen account name under
        // KEY_ACCOUNT_NAME, which is what the real picker returns.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jean.dupont@example.com"))
        // The event is written asynchronously, so the test polls until the account's event list on
        // the local server is no longer the empty JSON array.
        assertTrue(waitFor { LocalServer.calendarEvents("jean.dupont@example.com") != "[]" })
        val event = JSONArray(LocalServer.calendarEvents("jean.dupont@example.com")).getJSONObject(0)
        assertEquals("12 Rue Saint-Aubin, Angers", event.getString("location"))
        assertTrue(event.getString("description").startsWith("Adresse de destination : 4 Rue Larrey, Angers"))
        // Minute-precision timestamp with literal :00.000 for seconds and milliseconds and an ISO
        // offset, so 9:30 at +01:00 formats as T09:30:00.000+01:00, and UTC gives Z. Locale.ROOT
        // keeps the digits ASCII whatever the default locale is.
        val rfc3339 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00.000XXX", Locale.ROOT)
        assertEquals(rfc3339.format(at.time), event.getJSONObject("start").getString("dateTime"))
        // The event lasts one hour, so 9:30 becomes 10:30 before the expected end is formatted.
        at.add(Calendar.HOUR_OF_DAY, 1)
        assertEquals(rfc3339.format(at.time), event.getJSONObject("end").getString("dateTime"))
    }
}
