/*
 * Shows postal addresses in a RecyclerView and opens an editor for one on a long press. Rows read
 * from a single list held in the companion object, so every AddressAdapter instance shares the
 * same data. addItem and clearData change that list and send the matching change notifications. A
 * long press on a row's layout reaches the shared listener, which looks up the AddressModel at
 * that position and passes it to SettingsFragment.editAddress.
 */
package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.SettingsFragment
import fr.calnofen.allexi.model.AddressModel

class AddressAdapter(private val context: Context, private val resource: Int) :
    RecyclerView.Adapter<AddressAdapter.ViewHolder?>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(
            context
        ).inflate(resource, parent, false)
        val callback: ViewHolder.OnLongItemClick = object : ViewHolder.OnLongItemClick {
            override fun onLongClick(caller: View, position: Int) {
                // NO_POSITION means the holder is not bound to an adapter row, and indexing mList
                // with it would throw.
                if (position == RecyclerView.NO_POSITION) return
                SettingsFragment.editAddress(context, mList[position])
            }
        }
        return ViewHolder(view, callback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = mList[position]
        holder.mCompany.text = model.company
        holder.mCity.text = model.city
        holder.mAddress.text = model.street_number + " " + model.address
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun addItem(address: AddressModel) {
        mList.add(address)
        // The new row is always the last one, so going from two rows to three notifies index 2.
        notifyItemInserted(
            mList.size - 1
        )
    }

    fun clearData() {
        // The size is read once before the loop because each removeAt(0) shrinks the list. An
        // empty list sends no notification.
        val mSize = mList.size
        if (mSize > 0) {
            for (i in 0 until mSize) {
                mList.removeAt(0)
            }
            notifyItemRangeRemoved(0, mSize)
        }
    }

    class ViewHolder(itemView: View, listener: OnLongItemClick) :
        RecyclerView.ViewHolder(itemView), OnLongClickListener {
        internal var mCompany: TextView
        internal var mAddress: TextView
        internal var mCity: TextView
        var mLayout: View

        interface OnLongItemClick {
            fun onLongClick(caller: View, position: Int)
        }

        init {
            mListener = listener
            mCompany = itemView.findViewById(R.id.addresses_company)
            mAddress = itemView.findViewById(R.id.addresses_address)
            mCity = itemView.findViewById(R.id.addresses_city)
            mLayout = itemView.findViewById(R.id.layout_address)
            mLayout.setOnLongClickListener(this)
        }

        override fun onLongClick(v: View): Boolean {
            mListener.onLongClick(v, bindingAdapterPosition)
            return false
        }
    }

    companion object {
        /**
         * Each ViewHolder overwrites this in its init, so every holder calls whichever callback
         * was created most recently.
         */
        lateinit var mListener: ViewHolder.OnLongItemClick
        private val mList = ArrayList<AddressModel>()
    }
}
