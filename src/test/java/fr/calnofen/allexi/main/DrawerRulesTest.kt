package fr.calnofen.allexi.main

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.tripFragment.TripComingFragment
import fr.calnofen.allexi.main.tripFragment.TripDoneFragment
import fr.calnofen.allexi.main.tripFragment.TripFragment

import localserver.LocalServer

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/** The refusals and errors of the drawer's lists: trips that can't be cancelled or rated, receipts, favourites gone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DrawerRulesTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun refusesWhatTheTripsAndFavouritesNoLongerAllow() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        val ordered = JSONObject(api("POST", "/reservation/ws/bookings", """{"address":{"latitude":47.4707,"longitude":-0.5537},
            "destination":"CHU d'Angers","destinationLatitude":47.4805,"destinationLongitude":-0.554,"specifics":["24"]}""")).getJSONObject("booking").getInt("id")
        LocalServer.advanceBooking(ordered, 8)

        // the taxi is on site in the list, the client gets in meanwhile: too late to cancel
        main.findViewById<View>(R.id.trip).performClick()
        AppStart.runLooper(2000)
        val upcoming = TripComingFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)
        LocalServer.advanceBooking(ordered, 9)
        upcoming.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cancel).performClick()
        assertTrue(snackbar(main)!!.endsWith("Vous n'avez pas les droits nécessaires."))
        assertEquals(1, upcoming.adapter!!.itemCount)

        TripFragment.getInstance().requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        AppStart.runLooper(2000)
        val past = TripDoneFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)
        fun row(position: Int) = past.findViewHolderForAdapterPosition(position)!!.itemView
        // the receipt is offered for the trip paid by card in the app only
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.receipt).visibility)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.receipt).visibility)

        // no star given: nothing sent
        row(0).findViewById<View>(R.id.note).performClick()
        AppStart.runLooper(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(1000)
        assertEquals(main.getString(R.string.error_rating), ShadowToast.getTextOfLatestToast())
        assertEquals(0, JSONObject(URL(BuildConfig.SERVER_URL + "/control/bookings/3").readText()).getInt("rating"))
        ShadowDialog.getLatestDialog().dismiss()

        // a trip already rated can't be rated again
        row(2).findViewById<View>(R.id.note).performClick()
        AppStart.runLooper(300)
        val send = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_action)
        assertFalse(send.isEnabled)
        assertEquals(main.getString(R.string.already_rated), send.text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        // a favourite deleted from another phone meanwhile: an error, the list kept
        main.findViewById<View>(R.id.favoris).performClick()
        AppStart.runLooper(1500)
        val favourites = main.findViewById<RecyclerView>(R.id.recycler_view_favorites)
        api("DELETE", "/reservation/api/v1/favorites/" + JSONArray(api("GET", "/reservation/api/v1/favorites", null)).getJSONObject(0).getInt("id"), null)
        favourites.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_favorite).performClick()
        AppStart.runLooper(300)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Une erreur est survenue", snackbar(main))
        assertEquals(2, favourites.adapter!!.itemCount)
    }

    /** The text of the snackbar once it shows (the looper's clock runs faster than the wait for the server). */
    private fun snackbar(activity: BaseActivity): String? {
        repeat(100) {
            activity.findViewById<TextView>(R.id.snackbar_text)?.let { return it.text.toString() }
            AppStart.runLooper(50)
        }
        return null
    }

    /** The server's API with the test account's credentials, as another phone of the user calls it. */
    private fun api(method: String, path: String, json: String?): String {
        val c = URL(BuildConfig.SERVER_URL + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("test@example.com:Test1234".toByteArray()))
        if (json != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.write(json.toByteArray())
        }
        return if (c.responseCode == 204) "" else c.inputStream.reader().readText()
    }
}
