/*
 * Robolectric test of billing addresses in settings on a phone-sized screen. Two addresses are
 * added, and the check on required fields keeps the dialog open. The test then checks the list and
 * the server, edits one address in place with a long press, deletes the other, and finds the
 * remaining one in the billing-address popup of the order panel when cash payment is chosen.
 */
package fr.calnofen.allexi.main

import android.app.Dialog
import android.view.View
import android.widget.EditText

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.BookingSteps.openOrder
import fr.calnofen.allexi.main.BookingSteps.popupItems
import fr.calnofen.allexi.main.BookingSteps.row
import fr.calnofen.allexi.main.BookingSteps.texts

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Settings → billing addresses: added, listed, edited, deleted on the server, then offered in the order panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class BillingAddressesTest {

    @After
    fun close() = AppStart.closeAll()

    /**
     * Opens the address list dialog from settings and returns it once the looper has run.
     */
    private fun openList(main: BaseActivity): Dialog {
        main.findViewById<View>(R.id.fact_addresses).performClick()
        AppStart.runLooper(1000)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Fills an address dialog with the fixed postcode 49100 and submits it.
     */
    private fun fill(dialog: Dialog, company: String, street: String, city: String) {
        dialog.findViewById<EditText>(R.id.address_company).setText(company)
        dialog.findViewById<EditText>(R.id.address_address).setText(street)
        dialog.findViewById<EditText>(R.id.address_postal_code).setText("49100")
        dialog.findViewById<EditText>(R.id.address_city).setText(city)
        dialog.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(1000)
    }

    @Test
    fun addressesAreSavedListedEditedDeletedAndOfferedInTheOrderPanel() {
        val main = BookingSteps.start()
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(1000)

        // street, postcode and city are required: the dialog stays
        openList(main).findViewById<View>(R.id.fab).performClick()
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.button_action).performClick()
        // The city field gets the isEmpty error, and the dialog stays open.
        assertEquals(main.getString(R.string.isEmpty), first.findViewById<EditText>(R.id.address_city).error)
        assertTrue(first.isShowing)
        fill(first, "Atelier Dupré", "Rue Boisnet", "Angers")
        assertFalse(first.isShowing)
        openList(main).findViewById<View>(R.id.fab).performClick()
        fill(ShadowDialog.getLatestDialog(), "Anjou Conseil", "Rue Lenepveu", "Angers")

        val list = openList(main)
        assertTrue(texts(list.window!!.decorView).containsAll(listOf("Atelier Dupré", "Anjou Conseil")))
        // Both streets reached the seed user's addresses on the server.
        assertTrue(asSeedUser("GET", "/reservation/ws/addresses").let { it.contains("Rue Boisnet") && it.contains("Rue Lenepveu") })

        // a long press edits the address, in place on the server
        row(list.window!!.decorView, "Atelier Dupré").findViewById<View>(R.id.layout_address).performLongClick()
        // Only the city changes, to Trélazé, so the list and the server must show the update.
        fill(ShadowDialog.getLatestDialog(), "Atelier Dupré", "Rue Boisnet", "Trélazé")
        assertTrue(texts(list.window!!.decorView).contains("Trélazé"))
        // Still exactly two "id" keys in the server's answer, so the edit replaced the address
        // instead of adding one.
        assertEquals(2, Regex("\"id\"").findAll(asSeedUser("GET", "/reservation/ws/addresses")).count())

        // the other one is deleted
        row(list.window!!.decorView, "Anjou Conseil").findViewById<View>(R.id.layout_address).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_delete).performClick()
        AppStart.runLooper(1000)
        assertFalse(asSeedUser("GET", "/reservation/ws/addresses").contains("Anjou Conseil"))
        list.dismiss()

        // the order panel's billing-address row offers the remaining address
        main.onBackPressed()
        AppStart.runLooper(1000)
        openOrder(main)
        // Choosing cash payment makes the billing-address row visible.
        main.findViewById<View>(R.id.payment_especes).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.payment_addresses).visibility)
        main.findViewById<View>(R.id.payment_addresses).performClick()
        // The popup item title joins company and city with no separator, giving "Atelier Dupré"
        // plus "Trélazé".
        assertEquals(listOf("Atelier DupréTrélazé"), popupItems())
    }
}
