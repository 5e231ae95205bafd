/*
 * Shows rating models as rows of a title and a rating bar, and writes each rating-bar change back
 * into the model at that row's adapter position. Binding any row whose rating is not zero disables
 * the given button and sets its text to the already-rated string. Items are appended one at a time
 * through addItem and read back through getItem.
 */
package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.RatingModel

class RatingAdapter(private val mContext: Context, private val mLayoutRes: Int,
        private val mButton: Button) : RecyclerView.Adapter<RatingAdapter.ViewHolder>() {
    private val mList: ArrayList<RatingModel> = ArrayList<RatingModel>()

    class ViewHolder(itemView: View, onRatingChanged: OnRatingChanged?)
        : RecyclerView.ViewHolder(itemView), RatingBar.OnRatingBarChangeListener {

        var mTitle: TextView? = null
        var mRatingBar: RatingBar? = null
        // May be null, in which case rating changes are not reported anywhere.
        private var mListener: OnRatingChanged? = null
        init {
            mListener = onRatingChanged
            mTitle = itemView.findViewById(R.id.rating_name)
            mRatingBar = itemView.findViewById(R.id.ratingBar)
            mRatingBar?.setOnRatingBarChangeListener(this)
        }

        override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
            // Passes the holder's current adapter position, and does not check fromUser, so every
            // change is forwarded.
            mListener?.onRatinChanged(ratingBar, rating, bindingAdapterPosition)
        }
        interface OnRatingChanged {
            fun onRatinChanged(ratingBar: RatingBar, rating: Float, position: Int)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(mLayoutRes, parent, false)
        return ViewHolder(view, object : ViewHolder.OnRatingChanged {
            override fun onRatinChanged(ratingBar: RatingBar, rating: Float, position: Int) {
                // Changes the model inside mList in place, so getItem(position) afterwards returns
                // the new rating.
                mList[position].rating = rating
            }
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = mList[position]
        holder.mTitle?.text = model.title
        holder.mRatingBar?.rating = model.rating
        // Only 0f counts as unrated; any other value, such as 3.5, disables the button, and
        // nothing here enables it again.
        if (model.rating != 0f) {
            this.mButton.setText(R.string.already_rated)
            this.mButton.isEnabled = false
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun addItem(model: RatingModel) {
        mList.add(model)
        // The new item is always last, so its index is size - 1, which is 2 after the third add.
        notifyItemInserted(mList.size - 1)
    }

    fun getItem(position: Int): RatingModel {
        return mList[position]
    }
}
