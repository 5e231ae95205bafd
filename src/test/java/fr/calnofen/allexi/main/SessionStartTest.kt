/*
 * Checks what logging in restores when the account already has a trip under way. With the phone
 * placed at the departure point and the local server running, a booking is created as the seed
 * user and advanced to state 6 before the app starts. Login therefore finds a live trip. The test
 * waits for that state's text and the vehicle text, then checks the current trip id, the drawer's
 * name and e-mail, and the two saved places loaded into the database.
 */
package fr.calnofen.allexi.main

import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.database.SqlDatabase

import localserver.LocalServer

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class SessionStartTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun logInFillsTheDrawerLoadsTheFavouritesAndFollowsTheTripUnderWay() {
        // This is set before launch, so the app's first position is already the booking's
        // departure point.
        phoneAt(47.4707, -0.5537)
        LocalServer.start()
        // a trip booked from another client, its taxi on the way
        val booked = asSeedUser("POST", "/reservation/ws/bookings", """{"address": {"number": "12", "street": "Rue Saint-Aubin",
            "zipCode": "49100", "city": "Angers", "latitude": 47.4707, "longitude": -0.5537}, "specifics": ["22", "5", "24"],
            "destination": "Gare d'Angers Saint-Laud, Angers", "destinationLatitude": 47.4645, "destinationLongitude": -0.5562}""")
        // The server's answer wraps the new booking under "booking". Its id links the advance call
        // to the later current_trip check.
        val id = JSONObject(booked).getJSONObject("booking").getInt("id")
        LocalServer.advanceBooking(id, 6)

        val main = AppStart.startAndLogIn()[0]

        // waitFor polls because the trip state shows up only after login has gone on. The text is
        // taken from resources, so the check follows the app's strings.
        assertTrue(waitFor { AppStart.visibleTexts(main.window.decorView).contains(main.getString(R.string.state_6_str)) })
        assertTrue(AppStart.visibleTexts(main.window.decorView).contains("Peugeot 508 noire"))
        assertEquals("$id", BaseActivity.mPreferences.getString("current_trip", ""))
        assertEquals("Jean", main.findViewById<TextView>(R.id.name_taxi).text.toString())
        assertEquals("test@example.com", main.findViewById<TextView>(R.id.account_taxi).text.toString())
        assertEquals(listOf("Maison", "Travail"), SqlDatabase.getInstance(main).getAllPlaces().map { it.givenName })
    }
}
