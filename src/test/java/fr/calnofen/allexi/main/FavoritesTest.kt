/*
 * Checks the favourites screen against the local server. The list loads the seed favourites, a
 * favourite added on the server appears after onRefresh, and a delete confirmed in the app removes
 * the favourite on both sides. The second test first creates an empty database file stamped
 * version 8, so the app starts on an existing older file and must still list the favourites. The
 * server is started and reset before each test so one test's changes never reach the other. names
 * reads the first visible text of each row in adapter order.
 */
package fr.calnofen.allexi.main

import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.json.JSONArray
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog


@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FavoritesTest {

    @Before
    fun server() {
        LocalServer.start()
        // Reset restores the seed favourites, which the first test adds to and deletes from.
        LocalServer.reset()
    }

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun listsRefreshesAndDeletesFavourites() {
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.favoris).performClick()
        AppStart.runLooper(1500)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_favorites)
        assertEquals(listOf("Maison", "Travail"), names(list))

        // added from another phone, shown after a pull to refresh
        asSeedUser("POST", "/reservation/api/v1/favorites", """{"placeId": "ang-gare-saint-laud", "name": "Gare",
            "street": "Place de la Gare", "zipcode": "49100", "city": "Angers", "latitude": 47.4645, "longitude": -0.5562}""")
        // Called directly, as a pull-to-refresh would call it, instead of performing the swipe
        // gesture.
        fragment.onRefresh()
        AppStart.runLooper(1500)
        assertEquals(listOf("Maison", "Travail", "Gare"), names(list))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_favorite).performClick()
        AppStart.runLooper(300)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's second visible text is the delete question.
        assertEquals(main.getString(R.string.desc_popup_delete_fav), AppStart.visibleTexts(confirm.window!!.decorView)[1])
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(1500)
        // Sorted before comparing, since the on-screen order after the delete is not asserted; the
        // server's order is checked below.
        assertEquals(listOf("Gare", "Travail"), names(list).sorted())
        val onServer = JSONArray(asSeedUser("GET", "/reservation/api/v1/favorites"))
        assertEquals(listOf("Travail", "Gare"), (0 until onServer.length()).map { onServer.getJSONObject(it).getString("name") })
    }

    @Test
    fun favouritesAfterAnUpdateFromAnOlderDatabase() {
        val app = RuntimeEnvironment.getApplication()
        // The database folder may not exist in a fresh test run; mkdirs creates it so the file can
        // be written.
        app.getDatabasePath("NetCab").parentFile!!.mkdirs()
        // An empty database marked version 8, so the app finds an existing version-8 file instead
        // of creating a new one.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("NetCab"), null).apply { version = 8; close() }
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.favoris).performClick()
        AppStart.runLooper(1500)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single()
        assertEquals(listOf("Maison", "Travail"), names(fragment.requireView().findViewById(R.id.recycler_view_favorites)))
    }

    /**
     * Reads each row's first visible text. Every row must be laid out, because
     * findViewHolderForAdapterPosition returns null otherwise and the !! then fails.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        AppStart.visibleTexts(list.findViewHolderForAdapterPosition(it)!!.itemView).first()
    }
}
