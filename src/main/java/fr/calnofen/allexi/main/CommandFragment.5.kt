package fr.calnofen.allexi.main

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.gson.Gson
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.utils.CreditCardUtils
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Utils.longToCbExpStrDate
import fr.calnofen.allexi.utils.Variables.BASE_ACTIVITY
import java.util.Date

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private var mPaymentHeaderImage: ImageView? = null

    var selectedPaymentMethod: Int? = null

    private var mPaymentMethodCCImage: ImageView? = null
    private var mPaymentMethodEnCompte: View? = null

    /**
     * Refreshes the in-app card option. With auto true it never opens the card screen or the card
     * menu. With isSelected false it leaves the stored payment method and the selection flags
     * untouched.
     */
    fun selectPaiementCbInApp(auto: Boolean, isSelected: Boolean = true) {
        loge(TAG, "selectPaiementCbInApp - auto = $auto")
        if (AkosCbRequest.isAkosCBUser()) {
            akosCbUser()?.let { user ->
                try {
                    val akosCbUser = Gson().fromJson(user, AkoscbUser::class.java)
                    val cards = akosCbUser.visiblesCards
                    loge(TAG, "selectPaiementCbInApp - visibles cards = $cards")
                    // A null card list is treated the same as an empty one.
                    if (cards.isNullOrEmpty()) {
                        loge(TAG, "selectPaiementCbInApp - Aucune CB ajoutée")
                        mPaymentMethodCCImage?.setImageResource(R.drawable.ic_add_credit_card_wrapped)
                        mPaymentMethodCCText?.text =
                            mFragment?.getString(R.string.no_credit_card_saved)

                        if (!auto)
                            startActivity(Intent(context, CreditCardsActivity::class.java))
                    } else if (cards.isNotEmpty()) {
                        logw(
                            TAG, "selectPaiementCbInApp : ${
                                if (cards.size == 1)
                                    "Une carte de crédit a été trouvée"
                                else
                                    "Plusieurs cartes de crédit ont " +
                                            "étés trouvées"
                            }"
                        )

                        mPaymentMethodCC?.isEnabled = true

                        if (!auto) {
                            logw(
                                TAG,
                                "selectPaiementCbInApp : Ouverture du menu avec les CB"
                            )

                            val menu = PopupMenu(BASE_ACTIVITY, mPaymentMethodCC!!)

                            for (card in cards) {
                                menu.menu.add(
                                    "${card.alias} ${longToCbExpStrDate(
                                        card.expirationDate
                                    )}"
                                )
                            }

                            menu.setOnMenuItemClickListener { item: MenuItem ->
                                var cardSelected: Card? = null

                                for (card in cards) {
                                    val expirationDate =
                                        longToCbExpStrDate(card.expirationDate)

                                    // Cards are matched back by the rendered "alias expiry" title.
                                    // If two cards share both values, the loop has no break, so
                                    // the last one wins.
                                    if ("${card.alias} $expirationDate" contentEquals item.title)
                                        cardSelected = card
                                }

                                if (cardSelected != null) {
                                    if (isSelected) updatePaymentUI(
                                        false,
                                        false,
                                        false,
                                        true,
                                        false,
                                        false
                                    )

                                    if (cardSelected.preferredCard != true) {
                                        changeDefaultCard(cardSelected, true)
                                    }
                                }

                                // Returning false reports the click as not consumed. The selection
                                // work above has already run by then.
                                false
                            }

                            menu.show()
                        } else {
                            // If several cards are flagged preferred, the last one in the list is
                            // kept.
                            var preferedCard: Card? = null;
                            for (card in cards) {
                                if (card.preferredCard == true)
                                    preferedCard = card;
                            }

                            // This also clears a previous selection when no card is preferred. The
                            // next steps then fall back to the single card, if there is only one.
                            if (preferedCard != mCCSelected) {
                                mCCSelected = preferedCard
                            }

                            if (mCCSelected == null && cards.size == 1)
                                mCCSelected = cards[0]

                            // A selection that is no longer among the visible cards is dropped. It
                            // is replaced by the only card, or set to null when there are several.
                            if (!cards.contains(mCCSelected)) {
                                mCCSelected = if (cards.size == 1) cards[0] else null
                            }

                            if (mCCSelected != null) {
                                if (isSelected)
                                    updatePaymentUI(
                                        false,
                                        false,
                                        false,
                                        true,
                                        false,
                                        false
                                    )

                                // The card label is written here only for a card that is already
                                // preferred. A non-preferred selection is handed to
                                // changeDefaultCard instead.
                                if (mCCSelected?.preferredCard != true) {
                                    changeDefaultCard(mCCSelected, true)
                                } else {
                                    // Placeholder shown when the card has no last digits.
                                    var lastDigits: String? = "XXXX XXXX XXXX XXXX"
                                    if (mCCSelected?.lastDigits != null)
                                        lastDigits = mCCSelected?.lastDigits
                                    val expirationDate =
                                        longToCbExpStrDate(
                                            mCCSelected?.expirationDate
                                        )

                                    mPaymentMethodCCImage?.setImageResource(
                                        CreditCardUtils.getIconByType(mCCSelected?.type)
                                    )

                                    mPaymentMethodCCText?.text = String.format("%s %s\n%s", mCCSelected?.alias, expirationDate, lastDigits)
                                }
                            } else {
                                logw(TAG, "selectPaiementCbInApp : aucune CB préférée")
                                mPaymentMethodCCImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                                mPaymentMethodCCText?.text =
                                    mFragment?.getString(R.string.no_credit_card_selected)
                            }
                        }
                    }

                    // 94: in-app credit card payment
                    if (isSelected) {
                        // 94 is saved only for an explicit selection. A background refresh keeps
                        // whatever method was stored.
                        BaseActivity.mPreferences.edit().putInt("paiement_method", 94).apply()
                        selectedPaymentMethod = 94
                    }

                    // The header is redrawn only while 94 is the active method, so a refresh does
                    // not overwrite another method's header.
                    if (selectedPaymentMethod != null && selectedPaymentMethod == 94)
                        changeHeaderPaymentInfos(94);
                } catch (e: Exception) {
                    loge(
                        TAG,
                        "Une erreur est survenue lors du traitement des cartes de crédit"
                    )
                    if (isSelected)
                        onNoPaymentClick()
                }
            } ?: run {
                if (isSelected)
                    onNoPaymentClick()
            }
        } else {
            // Users without an in-app card account get the add-card prompt instead of a card list.
            mPaymentMethodCCImage?.setImageResource(R.drawable.ic_add_card_24)
            mPaymentMethodCCText?.text = mFragment?.getString(R.string.no_credit_card_saved)

            if (!auto)
                startActivity(Intent(context, CreditCardsActivity::class.java))

            if (isSelected)
                onNoPaymentClick()
        }
    }

    /**
     * Stores -1 and clears every payment flag, leaving the header asking the user to choose.
     */
    private fun onNoPaymentClick() {
        // -1: no payment method selected
        BaseActivity.mPreferences.edit().putInt("paiement_method", -1).apply()
        selectedPaymentMethod = -1
        updatePaymentUI(false, false, false, false, false, false)
        changeHeaderPaymentInfos(-1)
    }

    /**
     * The time defaults to now. It is passed through to decide whether the on-account option is
     * enabled.
     */
    private fun updatePaiementEnCompte(time: Long = Date().time) {
        if (showPaiementEnCompte()) {
            mPaymentMethodEnCompte?.visibility = View.VISIBLE
            mPaymentMethodEnCompte?.isEnabled = activatePaiementEnCompte(time)
        } else {
            mPaymentMethodEnCompte?.visibility = View.GONE
        }
    }

    /**
     * The parameter shadows the property of the same name. Codes not listed here leave the header
     * as it was.
     */
    private fun changeHeaderPaymentInfos(selectedPaymentMethod: Int) {
        logw(TAG, "changeHeaderPaymentInfos() : selectedPaymentMethod = $selectedPaymentMethod")
        if (selectedPaymentMethod != -1) {
            when (selectedPaymentMethod) {
                // cash
                21 -> {
                    mPaymentHeaderText?.setText(R.string.payment_especes)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_local_atm_wrapped)
                }
                // on account
                1 -> {
                    mPaymentHeaderText?.setText(R.string.payment_on_account)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_en_compte)
                }
                // paid on board
                24 -> {
                    mPaymentHeaderText?.setText(R.string.payment_onboard)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_local_atm_wrapped)
                }
                // credit card on board
                3 -> {
                    mPaymentHeaderText?.setText(R.string.payment_cb_onboard)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                }
                // credit card in app
                94 -> {
                    // Defaults are set first, so a missing user or a parsing error still shows "no
                    // card selected".
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                    mPaymentHeaderText?.setText(R.string.no_credit_card_selected)

                    akosCbUser()?.let { user ->
                        try {
                            val akosCbUser = Gson().fromJson(user, AkoscbUser::class.java)
                            val cards = akosCbUser.visiblesCards

                            if (cards.isNotEmpty()) {
                                // The header shows the fragment-wide selection, not the preferred
                                // flag, so it matches whatever selectPaiementCbInApp last chose.
                                val cardSelected = mCCSelected
                                if (cardSelected != null) {
                                    mPaymentHeaderText?.text = String.format(
                                        "%s %s\n%s",
                                        cardSelected.alias,
                                        longToCbExpStrDate(cardSelected.expirationDate),
                                        cardSelected.lastDigits
                                    )

                                    mPaymentHeaderImage?.setImageResource(
                                        CreditCardUtils.getIconByType(mCCSelected?.type)
                                    )
                                } else {
                                    mPaymentHeaderText?.setText(R.string.no_credit_card_selected)
                                }
                            } else if (cards.isNullOrEmpty()) {
                                mPaymentHeaderText?.setText(R.string.no_credit_card_saved)
                            }

                        } catch (e: Exception) {
                            loge(
                                TAG,
                                "changeHeaderPaymentInfo() : Une erreur est survenue lors du traitement des cartes de crédit"
                            )
                        }
                    }
                }
                // American Express
                2 -> {
                    mPaymentHeaderText?.setText(R.string.payment_amex)
                    mPaymentHeaderImage?.setImageResource(R.drawable.ic_credit_card_wrapped)
                }
            }
        } else {
            mPaymentHeaderText?.setText(R.string.select_payment)
            mPaymentHeaderImage?.setImageResource(R.drawable.ic_error)
        }
    }

    /**
     * These views and the selected card are static. Every instance of the fragment reads and
     * writes the same values.
     */
    companion object {
        const val TAG = "CommandFragment";

        private var mFragment: CommandFragment? = null
        private var mPaymentHeaderText: TextView? = null
        private var mPaymentMethodCC: View? = null
        private var mPaymentMethodCCText: TextView? = null
        private var mCCSelected: Card? = null
    }
}
