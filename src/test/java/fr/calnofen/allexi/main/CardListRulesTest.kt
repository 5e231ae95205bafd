/*
 * Checks that need no server. The user model's visible-card filter is fed JSON through Gson. The
 * card adapter binds one row per state, and the label shown in each row is read back. The error
 * translator maps server codes to French text and falls back to one generic message.
 */
package fr.calnofen.allexi.main

import android.widget.FrameLayout
import android.widget.TextView

import com.google.gson.Gson

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.CardAdapter
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.network.AkosCbRequest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** What the card list rests on: the cards shown, each state's label, the server's refusal codes in words. */
@RunWith(RobolectricTestRunner::class)
class CardListRulesTest {

    @Test
    fun deletedAndUnfilledCardsAreNotShown() {
        // Four cards, one per state in question. Only ACTIVE and EXPIRED survive visiblesCards, in
        // their original order, so INACTIVE and NOT_FILLED are the states filtered out.
        val user = Gson().fromJson("""{"cards": [{"id": "1", "state": "ACTIVE"}, {"id": "2", "state": "INACTIVE"},
            {"id": "3", "state": "NOT_FILLED"}, {"id": "4", "state": "EXPIRED"}]}""", AkoscbUser::class.java)
        assertEquals(listOf("1", "4"), user.visiblesCards.map { it.id })
    }

    @Test
    fun eachStateHasItsLabel() {
        // A real activity serves only as the adapter's context, for inflating rows and resolving
        // strings.
        val activity = Robolectric.buildActivity(CreditCardsActivity::class.java).create().get()
        val adapter = CardAdapter(activity, R.layout.row_card)
        // Each state gets id i and is added before position i is bound, so row i always shows the
        // card just added. A new holder per row means no row reuses a view bound earlier.
        val labels = listOf("ACTIVE", "RENEWAL_NEEDED", "REGISTRATION_STARTED", "EXPIRED", "NOT_VERIFIED", "RENEWAL_DONE",
            "BLOCKED", "INACTIVE", "REGISTRATION_FAILED", "NOT_FILLED").mapIndexed { i, state ->
            adapter.addItem(Gson().fromJson("""{"id": "$i", "state": "$state", "type": "VISA"}""", Card::class.java))
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, i)
            holder.itemView.findViewById<TextView>(R.id.card_state).text.toString()
        }
        // The lists pair up by index: index 7 INACTIVE reads "Supprimée", and index 9 NOT_FILLED
        // has an empty label.
        assertEquals(listOf("Active", "Renouvellement nécessaire", "Enregistrement en cours", "Expirée", "Non vérifiée",
            "Renouvellement effectué", "Bloquée", "Supprimée", "Echec de l'enregistrement", ""), labels)
    }

    @Test
    fun refusalCodesInWordsAndAnUnknownOneAsTheProvidersError() {
        assertEquals("Carte expirée", AkosCbRequest.translateError("error.mango.transaction.card_expired"))
        assertEquals("Carte est dans un status invalide.", AkosCbRequest.translateError("error.card.invalid_state"))
        // Any unknown code, and null as well, falls back to the same generic provider message
        // instead of throwing.
        assertEquals("Erreur MP", AkosCbRequest.translateError("error.nothing.like.this"))
        assertEquals("Erreur MP", AkosCbRequest.translateError(null))
    }
}
