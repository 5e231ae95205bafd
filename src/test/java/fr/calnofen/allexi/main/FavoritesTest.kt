package fr.calnofen.allexi.main

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FavoritesTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun listsRefreshesAndDeletesFavourites() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.favoris).performClick()
        AppStart.runLooper(1500)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view_favorites)
        assertEquals(listOf("Maison", "Travail"), names(list))

        // added from another phone, shown after a pull to refresh
        favorites("POST", "placeId=ang-gare-saint-laud&name=Gare&street=Place+de+la+Gare&zipcode=49100&city=Angers&latitude=47.4645&longitude=-0.5562")
        fragment.onRefresh()
        AppStart.runLooper(1500)
        assertEquals(listOf("Maison", "Travail", "Gare"), names(list))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_favorite).performClick()
        AppStart.runLooper(300)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.desc_popup_delete_fav), AppStart.visibleTexts(confirm.window!!.decorView)[1])
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(1500)
        assertEquals(listOf("Gare", "Travail"), names(list).sorted())
        val onServer = JSONArray(favorites("GET", null))
        assertEquals(listOf("Travail", "Gare"), (0 until onServer.length()).map { onServer.getJSONObject(it).getString("name") })
    }

    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        AppStart.visibleTexts(list.findViewHolderForAdapterPosition(it)!!.itemView).first()
    }

    /** The favourites API with the test account's credentials, as another phone of the user calls it. */
    private fun favorites(method: String, form: String?): String {
        val c = URL(BuildConfig.SERVER_URL + "/reservation/api/v1/favorites").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("test@example.com:Test1234".toByteArray()))
        if (form != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.write(form.toByteArray())
        }
        return c.inputStream.reader().readText()
    }
}
