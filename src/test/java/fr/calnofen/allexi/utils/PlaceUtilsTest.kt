/*
 * Builds PlaceModel values in place and checks how PlaceUtils turns them into one line of text and
 * how it filters them against the place ids excluded in Variables.SPE.settings.
 */
package fr.calnofen.allexi.utils

import fr.calnofen.allexi.model.PlaceModel

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How a picked place reads in the search bar, and the places the settings leave out of the results. */
class PlaceUtilsTest {

    private fun place(name: String?, number: String?, street: String?, zipCode: String?, city: String?) = PlaceModel().apply {
        this.name = name
        this.number = number
        this.street = street
        this.zipCode = zipCode
        this.city = city
    }

    /**
     * Without this reset, the exclusions set in one test would still be in force for the next test
     * run in the same process.
     */
    @After
    fun noExclusions() {
        Variables.SPE.settings.places_excl = null
    }

    @Test
    fun anAddressReadsNumberStreetThenZipAndCity() {
        assertEquals("8 Rue Plantagenêt, 49100 Angers", PlaceUtils.getFormatedAddress(place(null, "8", "Rue Plantagenêt", "49100", "Angers")))
    }

    @Test
    fun aNamedPlaceReadsItsNameBeforeItsStreet() {
        // A name takes the number's place and is joined to the street with a dash.
        assertEquals("Gare d'Angers Saint-Laud - Place de la Gare, 49100 Angers",
            PlaceUtils.getFormatedAddress(place("Gare d'Angers Saint-Laud", null, "Place de la Gare", "49100", "Angers")))
    }

    @Test
    fun anUnnamedRoadReadsAsItsTownOnly() {
        // A street of Unnamed Road is dropped, leaving zip and city. A street alone reads with no
        // comma, and a null place gives null.
        assertEquals("49140 Marcé", PlaceUtils.getFormatedAddress(place(null, null, "Unnamed Road", "49140", "Marcé")))
        assertEquals("Rue Larrey", PlaceUtils.getFormatedAddress(place(null, null, "Rue Larrey", null, null)))
        assertNull(PlaceUtils.getFormatedAddress(null))
    }

    @Test
    fun placesExcludedByTheSettingsAreLeftOut() {
        // Place ids are separated by semicolons.
        Variables.SPE.settings.places_excl = "ang-chu;ang-gare-saint-laud"
        val kept = PlaceUtils.filterPlaces(arrayListOf(PlaceModel("ang-chu", "CHU", null, false),
            PlaceModel("ang-chateau", "Château", null, false), PlaceModel("ang-gare-saint-laud", "Gare", null, false)))
        // The first constructor argument is the id that is compared, and the kept places keep
        // their order.
        assertEquals(listOf("ang-chateau"), kept.map { it.placeId })
        // A null list gives an empty list, not null.
        assertEquals(0, PlaceUtils.filterPlaces(null).size)
    }
}
