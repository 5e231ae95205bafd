/*
 * Logs in with the local server running, opens the done tab of the trips screen and works on its
 * rows. It opens the details of the latest trip, rates it, fetches its receipt as a PDF and orders
 * a cancelled trip again. Each row action needs the row's cover tapped first, and the looper runs
 * after each step so the dialog or request can finish. Results are checked on the server's
 * booking, the started intent and the main screen's panel phase.
 */
package fr.calnofen.allexi.main.tripFragment

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.BookingSteps.booking
import fr.calnofen.allexi.main.CommandFragment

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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast


/**
 * A tall screen keeps rows 0 and 1 laid out; row() fails on a position that has no view holder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PastTripsTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun showsRatesGetsTheReceiptOfAndOrdersAgainAPastTrip() {
        LocalServer.start()
        // External storage is reported as mounted before login and before the receipt is fetched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        // Any dialog shown at login is dismissed, so the later getLatestDialog calls return the
        // dialogs this test opens.
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.trip).performClick()
        AppStart.runLooper(1500)
        TripFragment.getInstance().requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        AppStart.runLooper(2000)
        val list = TripDoneFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)
        // The server holds three past trips for this account.
        assertEquals(3, list.adapter!!.itemCount)

        // the latest trip, paid by card in the app: details
        row(list, 0).findViewById<View>(R.id.layout_trip_cover).performClick()
        AppStart.runLooper(300)
        row(list, 0).findViewById<View>(R.id.details).performClick()
        AppStart.runLooper(300)
        // a finished trip: its timeline ends on the finished row
        assertEquals("Course terminée", AppStart.visibleTexts(ShadowDialog.getLatestDialog().findViewById(R.id.state_10_layout)).first())
        ShadowDialog.getLatestDialog().dismiss()

        // rated: four stars and a comment
        row(list, 0).findViewById<View>(R.id.note).performClick()
        AppStart.runLooper(300)
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        rating.findViewById<EditText>(R.id.comment).setText("Chauffeur aimable")
        rating.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(1500)
        assertEquals(main.getString(R.string.thanks_rate), ShadowToast.getTextOfLatestToast())
        // Booking 3 is the trip shown at position 0, the one just rated.
        val trip = booking(3)
        assertEquals(4, trip.getInt("rating"))
        assertEquals("Chauffeur aimable", trip.getString("ratingComment"))

        // its receipt: a PDF handed to a viewer through the FileProvider
        row(list, 0).findViewById<View>(R.id.receipt).performClick()
        AppStart.runLooper(2000)
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        // The authority is the FileProvider's, and the read grant lets the viewer open the content
        // URI.
        assertEquals("fr.alloangerstaxi.android.receipt", viewer.data!!.authority)
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file is read back through the content resolver, and its first four bytes must be the
        // PDF header "%PDF".
        val pdf = main.contentResolver.openInputStream(viewer.data!!)!!.use { it.readBytes() }
        assertEquals("%PDF", String(pdf, 0, 4))

        // the cancelled trip ordered again now: the main screen with its addresses
        row(list, 1).findViewById<View>(R.id.layout_trip_cover).performClick()
        AppStart.runLooper(300)
        row(list, 1).findViewById<View>(R.id.replay).performClick()
        AppStart.runLooper(300)
        // The replay dialog's order-now button sends the main screen into the ordering phase.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_order_now).performClick()
        AppStart.runLooper(2000)
        // The panel must be in the order phase, with the cancelled trip's destination filled in.
        assertEquals(CommandFragment.PANEL_PHASE_COMMANDE, CommandFragment.PANEL_CURRENT_PHASE)
        assertTrue(main.findViewById<TextView>(R.id.arrivee).text.contains("CHU d'Angers"))
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and !!
     * then fails the test.
     */
    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView
}
