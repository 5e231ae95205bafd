package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.MorePrecisionDialog
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.PlaceUtils
import java.text.DecimalFormat

/**
 * Each instance of this adapter keeps its own place list, and each ViewHolder the click listener
 * of the adapter that created it.
 */
class PlacesAroundAdapter : RecyclerView.Adapter<PlacesAroundAdapter.ViewHolder> {
    private val mContext: Context
    private val mLayout: Int
    private val mOnMorePrecision: MorePrecisionDialog.MorePrecisionInterface?
    private val mList = ArrayList<PlaceModel>()

    constructor(
        context: Context,
        onMorePrecision: MorePrecisionDialog.MorePrecisionInterface?,
        viewId: Int
    ) {
        this.mContext = context
        this.mOnMorePrecision = onMorePrecision
        this.mLayout = viewId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(this.mContext)
        val view = inflater.inflate(this.mLayout, parent, false)

        // Each holder keeps the listener it is created with, so rows report clicks to the
        // adapter that created them.
        return ViewHolder(view, object: ViewHolder.OnItemClick {
            override fun onClick(caller: View, position: Int) {
                if (position == RecyclerView.NO_POSITION) return
                val model = mList[position]
                // Only the picked place is passed on; the second argument is always null here.
                if (mOnMorePrecision != null) mOnMorePrecision.onFinish(model, null)
            }
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = mList[position]
        holder.description.text = model.name
        // Use the street unless it is empty or the literal "null"
        val placeStreet = !model.street.isNullOrEmpty() && !model.street.equals("null")
        // Set description from street or city
        holder.descriptionMore.text = if (placeStreet) model.street else model.city

        // "#" drops decimals and rounds, so a distance of 123.6 shows as "124m".
        holder.distance.text = String.format("%sm", DecimalFormat("#").format(model.distance))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun addItems(places: ArrayList<PlaceModel>) {
        // Appends to the rows already shown rather than replacing them.
        mList.addAll(PlaceUtils.filterPlaces(places))
        notifyDataSetChanged()
    }

    fun clearData() {
        val size = mList.size
        if (size > 0) {
            // Empties the list before announcing the removal, so the range count must be
            // read first.
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    fun sort() {
        // Nearest first. Throws if any place has a null distance.
        mList.sortWith { model1, model2 -> model1.distance!!.compareTo(model2.distance!!) }
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, private val onItemClick: OnItemClick) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal lateinit var description: TextView
        internal lateinit var descriptionMore: TextView
        lateinit var distance: TextView
        internal lateinit var mLayout: View

        init {
            description = itemView.findViewById(R.id.desc)
            descriptionMore = itemView.findViewById(R.id.desc_more)
            distance = itemView.findViewById(R.id.distance)
            mLayout = itemView.findViewById(R.id.layout_autocomplete)
            mLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            onItemClick.onClick(v, bindingAdapterPosition)
        }

        interface OnItemClick {
            fun onClick(caller: View, position: Int)
        }
    }
}
