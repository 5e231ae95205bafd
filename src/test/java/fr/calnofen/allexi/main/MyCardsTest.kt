/*
 * Opens the card list from the drawer's settings and tries to delete the one card. The first
 * attempt happens while a trip booked by the seed account through asSeedUser is paid with that
 * card, so the server refuses the deletion. Once that booking is deleted the same way, a second
 * attempt empties the list. Both attempts go through deleteFirstCard, and each reads its result
 * from the latest dialog or the screen texts.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog


/** My cards from the drawer's settings, and the deletion of a card with its confirmation. */
@RunWith(RobolectricTestRunner::class)
class MyCardsTest {

    @After
    fun close() = AppStart.closeAll()

    private fun texts(activity: Activity) = AppStart.visibleTexts(activity.window.decorView)

    /**
     * Deletes the top card. A click on it opens an action list, and its first row is taken as the
     * delete action. The confirmation must name the card ending in 4242 before its positive button
     * is pressed. The last 1500 ms of looper let the delete request and the list's reload finish.
     */
    private fun deleteFirstCard(cards: Activity) {
        cards.findViewById<View>(R.id.card_layout).performClick()
        AppStart.runLooper(500)
        val actions = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_listView)
        // performItemClick is given the first child view, position 0 and id 0, as a tap on that
        // row would be.
        actions.performItemClick(actions.getChildAt(0), 0, 0)
        AppStart.runLooper(500)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppStart.visibleTexts(confirm.window!!.decorView).contains(cards.getString(R.string.desc_popup_delete_card, "4242")))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(1500)
    }

    @Test
    fun listsMyCardsAndDeletesOneOnceNoTripUsesIt() {
        val main = AppStart.startAndLogIn()[0]
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(500)
        main.findViewById<View>(R.id.credit_card).performClick()
        val cards = AppStart.launch(shadowOf(main).nextStartedActivity).single()
        assertTrue(texts(cards).containsAll(listOf("Visa perso", "4242", "12/30", "Active")))

        // a trip paid with this card is booked from another device: the server refuses the deletion
        val booking = JSONObject(asSeedUser("POST", "/reservation/ws/bookingscb", """{"address": {"latitude": 47.4707, "longitude": -0.5537},
            "destination": "CHU d'Angers", "destinationLatitude": 47.4805, "destinationLongitude": -0.554,
            "specifics": [94], "card": "1001"}""")).getJSONObject("booking")
        // The booking must already exist on the server here, or the deletion would succeed instead
        // of being refused.
        deleteFirstCard(cards)
        val refusal = AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        // The refusal dialog must hold exactly this one text, and the card stays in the list.
        assertEquals(listOf("Cette carte ne peut actuellement pas être supprimée car elle est utilisée pour payer la course en cours. " +
                "Si vous ne souhaitez pas utiliser cette carte, veuillez annuler la course."), refusal)
        assertTrue(texts(cards).contains("4242"))

        // once that trip is cancelled, the card goes
        asSeedUser("GET", "/reservation/ws/bookings/${booking.getInt("id")}/delete-booking")
        // The refusal dialog is dismissed so that the dialogs of the next attempt are the latest
        // ones.
        ShadowDialog.getLatestDialog().dismiss()
        deleteFirstCard(cards)
        // With no card left, the screen shows only the title, the empty-list message and the retry
        // label, in this order.
        assertEquals(listOf(cards.getString(R.string.layout_cards_title), cards.getString(R.string.layout_no_card),
                cards.getString(R.string.layout_retry)), texts(cards))
    }
}
