/*
 * Searches an address from the destination field, marks the first result as a favourite by naming
 * it in a dialog, and checks that the server holds it and that marking it again is refused with a
 * toast. It then removes the favourite from the favourites tab, and tries to remove one already
 * deleted on the server, which must show an error and keep the row. CommandFragment's address box
 * and the search fragment instances are shared across these steps, so their order matters.
 */
package fr.calnofen.allexi.main.search

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.PHONE_SCREEN
import fr.calnofen.allexi.main.PhoneFilter
import fr.calnofen.allexi.main.PhoneGeocoder
import fr.calnofen.allexi.main.SystemJobs
import fr.calnofen.allexi.main.asSeedUser
import fr.calnofen.allexi.main.phoneAt
import fr.calnofen.allexi.main.rowsOf
import fr.calnofen.allexi.main.waitFor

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

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class SearchFavoriteTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aFavouriteAddedFromTheResultsIsKeptAndCanBeRemovedFromTheFavouritesTab() {
        phoneAt(47.4707, -0.5537)
        PhoneGeocoder.add("12", "Rue Saint-Aubin", "49100", "Angers", 47.4707, -0.5537)
        PhoneGeocoder.add("50", "Rue Bressigny", "49100", "Angers", 47.4662, -0.5465)
        val main = AppStart.startAndLogIn()[0]
        val fragment = CommandFragment.getInstance()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        fun texts() = AppStart.visibleTexts(main.window.decorView)
        // Typing text with no results first empties the list, so the next wait sees rows for
        // "Bressigny" rather than earlier rows. It then taps the heart on the first row.
        fun heartOfTheResult() {
            fragment.mAddressEditText!!.setText("xyz")
            assertTrue(waitFor { rowsOf(SearchFragment.getInstance()).isEmpty() })
            fragment.mAddressEditText!!.setText("Bressigny")
            assertTrue(waitFor { rowsOf(SearchFragment.getInstance()).isNotEmpty() })
            rowsOf(SearchFragment.getInstance())[0].findViewById<View>(R.id.fav_button_layout).performClick()
            AppStart.runLooper(300)
        }

        main.findViewById<View>(R.id.arrivee).performClick()
        AppStart.runLooper(500)
        heartOfTheResult()
        // The naming dialog is the latest dialog after the heart tap.
        val naming = ShadowDialog.getLatestDialog()
        naming.findViewById<TextView>(R.id.favorite_name).text = "Chez Alice"
        naming.findViewById<View>(R.id.button_action).performClick()
        assertTrue(waitFor { texts().contains(main.getString(R.string.on_add_favorites_success)) })
        // asSeedUser sends the request as the seed account, and the reply must contain the new
        // name.
        assertTrue(asSeedUser("GET", "/reservation/api/v1/favorites").contains("\"name\":\"Chez Alice\""))
        // tapped again at once, the row already counts as a favourite
        rowsOf(SearchFragment.getInstance())[0].findViewById<View>(R.id.fav_button_layout).performClick()
        assertEquals(main.getString(R.string.favorite_already_exit), ShadowToast.getTextOfLatestToast())

        // searched again, the address shows as a favourite already
        heartOfTheResult()
        assertEquals(main.getString(R.string.favorite_already_exit), ShadowToast.getTextOfLatestToast())

        // removed from the favourites tab
        tabs.getTabAt(3)!!.select()
        assertTrue(waitFor { rowsOf(SearchFavoritesFragment.instance).any { AppStart.visibleTexts(it).contains("Chez Alice") } })
        // Taps the heart of the row showing name, then confirms with the positive button of the
        // alert that appears.
        fun remove(name: String) {
            rowsOf(SearchFavoritesFragment.instance).first { AppStart.visibleTexts(it).contains(name) }
                .findViewById<View>(R.id.fav_button_layout).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        remove("Chez Alice")
        // waitFor polls until the latest toast is the deletion message.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.fav_deleted) })
        assertFalse(asSeedUser("GET", "/reservation/api/v1/favorites").contains("Chez Alice"))
        assertFalse(rowsOf(SearchFavoritesFragment.instance).any { AppStart.visibleTexts(it).contains("Chez Alice") })

        // one already removed from another client: only a 204 counts, the row stays
        asSeedUser("DELETE", "/reservation/api/v1/favorites/1")
        remove("Maison")
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Une erreur est survenue" })
        assertTrue(rowsOf(SearchFavoritesFragment.instance).any { AppStart.visibleTexts(it).contains("Maison") })
    }
}
