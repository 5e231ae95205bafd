/*
 * Lists payment cards in a RecyclerView, each with its alias, last digits, expiry, brand logo and
 * a coloured state label. Tapping a card opens a BottomSheetActionsCard for it. Cards live in a
 * companion-object list, so all CardAdapter instances share and change the same data. A tap on
 * card_layout goes from the ViewHolder to the shared listener, which finds the card by its bound
 * position and shows the sheet through the activity's supportFragmentManager.
 */
package fr.calnofen.allexi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.BottomSheetActionsCard
import fr.calnofen.allexi.main.CreditCardsActivity
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.utils.FontTypeChange
import fr.calnofen.allexi.utils.Utils

class CardAdapter(
    private val activity: CreditCardsActivity,
    private val resource: Int
) : RecyclerView.Adapter<CardAdapter.ViewHolder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(
            activity
        ).inflate(resource, parent, false)
        val callback: ViewHolder.OnItemClick = object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, position: Int) {
                // Only card_layout gets a click listener in the holder, so any other view id does
                // nothing here.
                when (caller.id) {
                    R.id.card_layout -> {
                        val bottomSheetDialogFragment =
                            BottomSheetActionsCard(
                                activity,
                                mList[position]
                            )
                        bottomSheetDialogFragment.show(
                            activity.supportFragmentManager,
                            "bottomSheetActionsDocument"
                        )
                    }
                }
            }
        }
        return ViewHolder(view, callback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = mList[position]
        holder.mName?.text = card.getAlias()
        holder.mNumber?.text = card.getLastDigits()
        holder.mDate?.text = Utils.longToCbExpStrDate(card.getExpirationDate())
        // The brand logo is only set when card.getType() returns a non-null value.
        if (card.getType() != null) holder.mBrand?.setImageResource(
            Utils.getCardBrandFromStr(
                card.getType()!!
            )
        )
        val fc = FontTypeChange(activity)
        holder.mName?.typeface = fc.getFontface(3)
        holder.mNumber?.typeface = fc.getFontface(3)
        // Maps the state string to a French label and a background. ACTIVE and RENEWAL_DONE are
        // green; RENEWAL_NEEDED, REGISTRATION_STARTED and NOT_VERIFIED use the primary style;
        // EXPIRED, BLOCKED, INACTIVE and REGISTRATION_FAILED are red. Matching is exact, so
        // "active" falls to the else branch.
        when (card.getState()) {
            "ACTIVE" -> {
                holder.mCardState?.text = "Active"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_green)
            }
            "RENEWAL_NEEDED" -> {
                holder.mCardState?.text = "Renouvellement nécessaire"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_primary)
            }
            "REGISTRATION_STARTED" -> {
                holder.mCardState?.text = "Enregistrement en cours"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_primary)
            }
            "EXPIRED" -> {
                holder.mCardState?.text = "Expirée"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_red)
            }
            "NOT_VERIFIED" -> {
                holder.mCardState?.text = "Non vérifiée"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_primary)
            }
            "RENEWAL_DONE" -> {
                holder.mCardState?.text = "Renouvellement effectué"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_green)
            }
            "BLOCKED" -> {
                holder.mCardState?.text = "Bloquée"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_red)
            }
            "INACTIVE" -> {
                holder.mCardState?.text = "Supprimée"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_red)
            }
            "REGISTRATION_FAILED" -> {
                holder.mCardState?.text = "Echec de l'enregistrement"
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_red)
            }
            else -> {
                holder.mCardState?.text = ""
                holder.mCardState?.setBackgroundResource(R.drawable.button_material_red)
            }
        }
        // The card background is set in a Runnable queued on the card view, so it is applied after
        // binding returns. The drawable comes from card.getResColor for the card's type.
        holder.mCardLayout?.post {
            holder.card?.setBackgroundResource(card.getResColor(card.getType()))
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun addItem(card: Card) {
        mList.add(card)
        // The new card is always last, so a list of four becomes five and index 4 is notified.
        notifyItemInserted(
            mList.size - 1
        )
    }

    fun removeItem(pos: Int) {
        // deleting the card from our list and notifying adapter with position.
        mList.removeAt(pos)
        // Later rows move up one place. A pos outside 0 until size makes removeAt throw before any
        // notification is sent.
        notifyItemRemoved(pos)
    }

    fun clearData() {
        val mSize = mList.size
        if (mSize > 0) {
            // Clearing the full subList empties the backing list in one call. The size is saved
            // beforehand so that the range notification covers every removed row, and an empty
            // list sends nothing.
            mList.subList(0, mSize).clear()
            notifyItemRangeRemoved(0, mSize)
        }
    }

    class ViewHolder(itemView: View, listener: OnItemClick) :
        RecyclerView.ViewHolder(itemView),
        OnClickListener {
        var mLayout: View? = null
        internal var mCardLayout: MaterialCardView? = null
        internal var card: RelativeLayout? = null
        internal var mName: TextView?
        internal var mNumber: TextView?
        internal var mDate: TextView?
        internal var mBrand: ImageView?
        internal var mCardState: TextView?

        interface OnItemClick {
            fun onClick(caller: View, position: Int)
        }

        /**
         * Name, number, validity and brand are looked up inside the card RelativeLayout. They stay
         * null when that view is missing, and binding skips them through safe calls.
         */
        init {
            mListener = listener
            mCardLayout = itemView.findViewById(R.id.card_layout)
            card = itemView.findViewById(R.id.card)
            mName = card?.findViewById(R.id.tv_member_name)
            mNumber = card?.findViewById(R.id.tv_card_number)
            mDate = card?.findViewById(R.id.tv_validity)
            mBrand = card?.findViewById(R.id.ivType)
            mCardState = itemView.findViewById(R.id.card_state)
            mCardLayout?.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // NO_POSITION means the holder is not bound to a row. Passing it on would make the
            // listener index mList with -1.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            // send the clicked view and its position to the listener
            mListener.onClick(v, bindingAdapterPosition)
        }
    }

    companion object {
        /**
         * Every holder replaces this in its init, so clicks from any row reach the most recently
         * created callback.
         */
        lateinit var mListener: ViewHolder.OnItemClick
        private val mList = ArrayList<Card>()
    }
}
