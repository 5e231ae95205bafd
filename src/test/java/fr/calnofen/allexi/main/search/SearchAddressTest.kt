/*
 * Robolectric tests on the phone screen drive the logged-in main activity through the search tabs
 * and check the departure and destination fields, the map markers and the price. Each test first
 * sets up fakes: the phone position through phoneAt, geocoder entries through PhoneGeocoder.add,
 * and contact rows added before PhoneContacts is registered as the contacts provider. The first
 * test also saves search preferences. All of this happens before AppStart.startAndLogIn is called.
 * The second class checks a contact whose address has no geocoder entry.
 */
package fr.calnofen.allexi.main.search

import android.Manifest
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.PHONE_SCREEN
import fr.calnofen.allexi.main.PhoneContacts
import fr.calnofen.allexi.main.PhoneFilter
import fr.calnofen.allexi.main.PhoneGeocoder
import fr.calnofen.allexi.main.SystemJobs
import fr.calnofen.allexi.main.markers
import fr.calnofen.allexi.main.phoneAt
import fr.calnofen.allexi.main.rowsOf
import fr.calnofen.allexi.main.waitFor
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.getDouble
import fr.calnofen.allexi.utils.putDouble

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class SearchAddressTest {

    /**
     * JUnit runs this after every test, so AppStart.closeAll is called even when an assertion has
     * failed.
     */
    @After
    fun close() = AppStart.closeAll()

    @Test
    fun departureAndDestinationFromTheFiveTabsSetTheSearchBarTheMarkersAndThePrice() {
        val app = RuntimeEnvironment.getApplication()
        // The phone sits at the coordinates of the 12 Rue Saint-Aubin entry, which are also the
        // saved airport search position below.
        phoneAt(47.4707, -0.5537)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS)
        PhoneContacts.rows.add(arrayOf("50 Rue Bressigny, 49100 Angers", "Alice Martin"))
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        PhoneGeocoder.add("12", "Rue Saint-Aubin", "49100", "Angers", 47.4707, -0.5537)
        PhoneGeocoder.add("8", "Rue Plantagenêt", "49100", "Angers", 47.4717, -0.5541)
        // Places without a street number pass null for it.
        PhoneGeocoder.add(null, "Route de l'Aéroport", "49140", "Marcé", 47.5603, -0.3122)
        PhoneGeocoder.add(null, "Place de la Gare", "49100", "Angers", 47.4645, -0.5562)
        PhoneGeocoder.add("4", "Rue Larrey", "49100", "Angers", 47.4805, -0.554)
        PhoneGeocoder.add("50", "Rue Bressigny", "49100", "Angers", 47.4662, -0.5465)
        // left by an earlier session: the airports found here, the stations found at Saumur (40 km)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(Variables.PLACES.AEROPORT.LAST_SEARCH_RESULTS, """[{"placeId": "ang-aeroport-angers-loire",
                "name": "Aéroport d'Angers-Marcé", "street": "Marcé", "latitude": 47.5603, "longitude": -0.3122}]""")
            .putDouble(Variables.PLACES.AEROPORT.LAST_POS_LAT, 47.4707).putDouble(Variables.PLACES.AEROPORT.LAST_POS_LNG, -0.5537)
            .putString(Variables.PLACES.TRAIN.LAST_SEARCH_RESULTS, """[{"placeId": "gare-saumur", "name": "Gare de Saumur",
                "street": "Saumur", "latitude": 47.2686, "longitude": -0.0716}]""")
            .putDouble(Variables.PLACES.TRAIN.LAST_POS_LAT, 47.2686).putDouble(Variables.PLACES.TRAIN.LAST_POS_LNG, -0.0716)
            .apply()

        // Only the first element returned is used, as the main screen.
        val main = AppStart.startAndLogIn()[0]
        val departure = main.findViewById<TextView>(R.id.depart)
        val destination = main.findViewById<TextView>(R.id.arrivee)
        val price = main.findViewById<TextView>(R.id.price)
        val fragment = CommandFragment.getInstance()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Opens the destination search, selects the tab, waits until a row shows the given text,
        // then clicks that row's autocomplete layout. It fails the test if no such row appears in
        // time.
        fun pick(tab: Int, page: androidx.fragment.app.Fragment?, name: String) {
            destination.performClick()
            tabs.getTabAt(tab)!!.select()
            assertTrue(waitFor { rowsOf(page).any { AppStart.visibleTexts(it).contains(name) } })
            rowsOf(page).first { AppStart.visibleTexts(it).contains(name) }.findViewById<View>(R.id.layout_autocomplete).performClick()
        }
        // single throws unless exactly one marker has the destination title.
        fun endMarker() = fragment.mMap!!.markers().single { it.title == main.getString(R.string.dest) }.position
        // The departure field must be filled in before any search starts.
        assertTrue(waitFor { departure.text.isNotEmpty() })

        // departure: typed in tab 0, found by the places replacement
        departure.performClick()
        // Lets queued work settle before the search text is typed.
        AppStart.runLooper(500)
        fragment.mAddressEditText!!.setText("Plantagenet")
        assertTrue(waitFor { rowsOf(SearchFragment.getInstance()).isNotEmpty() })
        rowsOf(SearchFragment.getInstance())[0].findViewById<View>(R.id.layout_autocomplete).performClick()
        assertTrue(waitFor { departure.text.toString() == "8 Rue Plantagenêt, 49100 Angers" })
        // Confirms the departure before the destination tabs are used.
        main.findViewById<View>(R.id.button_commander_now).performClick()
        AppStart.runLooper(500)

        // destination: the airport from the saved list (the phone is where it was searched)
        pick(1, SearchAirportFragment.getInstance(), "Aéroport d'Angers-Marcé")
        // the airport's flat rate (day or night)
        assertTrue(waitFor { price.text.matches(Regex("\\d+ €")) })
        // The displayed name differs from the saved "Angers-Marcé" name. The part after the dash
        // matches the geocoder entry added at the airport's coordinates, which has no street
        // number.
        assertEquals("Aéroport d'Angers-Loire - Route de l'Aéroport, 49140 Marcé", destination.text.toString())
        // The destination marker matches the saved airport coordinates.
        assertEquals(LatLng(47.5603, -0.3122), endMarker())
        // The start marker keeps the Plantagenêt coordinates chosen in tab 0.
        assertEquals(LatLng(47.4717, -0.5541), fragment.mMap!!.markers().single { it.title == main.getString(R.string.start) }.position)

        // the stations searched again, the saved ones being 40 km away
        pick(2, SearchTrainFragment.getInstance(), "Gare d'Angers Saint-Laud")
        // The expected address matches the geocoder entry for Place de la Gare, which has no
        // number.
        assertTrue(waitFor { destination.text.toString() == "Gare d'Angers Saint-Laud - Place de la Gare, 49100 Angers" })
        // The saved train position changed from 47.2686 to the phone's latitude 47.4707, which
        // shows the stations were searched again. The 0.0 default would fail this check.
        assertEquals(47.4707, BaseActivity.mPreferences.getDouble(Variables.PLACES.TRAIN.LAST_POS_LAT, 0.0), 1e-9)

        // The expected address matches the Rue Larrey geocoder entry.
        pick(3, SearchFavoritesFragment.instance, "Travail")
        assertTrue(waitFor { destination.text.toString() == "4 Rue Larrey, 49100 Angers" })

        // The contact is picked by name. Its destination is the address stored in its row.
        pick(4, SearchContactFragment.instance, "Alice Martin")
        assertTrue(waitFor { destination.text.toString() == "50 Rue Bressigny, 49100 Angers" })
        // The marker takes the Bressigny geocoder coordinates. Here the price contains "€ - ",
        // unlike the single "\d+ €" form checked for the airport.
        assertTrue(waitFor { endMarker() == LatLng(47.4662, -0.5465) && price.text.contains("€ - ") })
    }
}

/** A contact's address that the geocoder does not find. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneGeocoder::class, SystemJobs::class, PhoneFilter::class], qualifiers = PHONE_SCREEN)
class ContactNotFoundTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun theFieldComesBackWithTheMessage() {
        phoneAt(47.4707, -0.5537)
        // Only READ_CONTACTS is granted here, not GET_ACCOUNTS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The geocoder has no entry for this address.
        PhoneContacts.rows.add(arrayOf("3 Impasse des Brumes, 49000 Nulle-Part", "Bruno Petit"))
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        // The only geocoder entry matches the phone position, so the departure can still fill in.
        PhoneGeocoder.add("12", "Rue Saint-Aubin", "49100", "Angers", 47.4707, -0.5537)

        val main = AppStart.startAndLogIn()[0]
        val destination = main.findViewById<TextView>(R.id.arrivee)
        assertTrue(waitFor { main.findViewById<TextView>(R.id.depart).text.isNotEmpty() })
        destination.performClick()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(4)!!.select()
        assertTrue(waitFor { rowsOf(SearchContactFragment.instance).isNotEmpty() })
        rowsOf(SearchContactFragment.instance)[0].findViewById<View>(R.id.layout_autocomplete).performClick()
        // Instead of an address, the field comes back visible and empty, with the no_address_found
        // hint.
        assertTrue(waitFor { destination.visibility == View.VISIBLE && destination.hint?.toString() == main.getString(R.string.no_address_found) })
    }
}
