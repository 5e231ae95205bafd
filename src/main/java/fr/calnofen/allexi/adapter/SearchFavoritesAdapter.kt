/*
 * Shows the user's saved places in a RecyclerView. The places are loaded from the local SQL
 * database. Tapping a row fills the command screen's search bar, and tapping the favourite button
 * deletes the favourite on the server after a confirmation dialog. The list and the click listener
 * live in the companion object, so every adapter instance reads and replaces the same data, and
 * constructing an adapter reloads it from the database. A click goes from the ViewHolder through
 * the shared listener into the handler built in onCreateViewHolder, and a deletion updates the
 * local database and the list only after the server answers 204.
 */
package fr.calnofen.allexi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.search.SearchFavoritesFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import okhttp3.Response

class SearchFavoritesAdapter(val mFragment: CommandFragment, private val mCaller: SearchFavoritesFragment, private val mRessource: Int): RecyclerView.Adapter<SearchFavoritesAdapter.ViewHolder>() {


    companion object{
        /**
         * Shared by all holders: each ViewHolder's init overwrites it, so clicks go through the
         * listener of the most recently created holder.
         */
        var mListener: ViewHolder.OnItemClick? = null
        /**
         * Static backing list shared by every adapter instance; getFavFromDatabase clears and
         * refills it.
         */
        private val mList = ArrayList<PlaceModel>()
    }

    init {
        getFavFromDatabase()
    }

    /**
     * Replaces the list with every place from the database. The caller's progress view is always
     * hidden, and its mLayout is made visible only when there are no places, otherwise invisible.
     */
    fun getFavFromDatabase(){
        val places = SqlDatabase.getInstance(mFragment.context).getAllPlaces()
        clearData()
        if(places.size > 0){
            mCaller.mLayout?.visibility = View.INVISIBLE
            mCaller.mProgress?.visibility = View.GONE
            addItems(places)
        }else{
            mCaller.mProgress?.visibility = View.GONE
            mCaller.mLayout?.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mFragment.context).inflate(mRessource, parent, false)
        val click = object : ViewHolder.OnItemClick{
            // Rows without a placeId only get a toast. A tap on the row itself sets the search
            // bar's start place, and any other clicked view, here the favourite button area, asks
            // for confirmation before deleting.
            override fun onClick(caller: View?, icone:View?, position: Int) {

                //Si l'id est défini, clic enabled
                if(mList.get(position).placeId != null){
                    if(caller?.id == R.id.layout_autocomplete){
                        Utils.loge("SearchFavoritesAdapter", "${mList.get(position)}")
                        mFragment.setSearchBarFromPlaceModel(mList.get(position), CommandFragment.IS_SEARCHING_FROM)
                        mFragment.setSearchAddress(false, false)
                    }else{
                        val alert = MaterialAlertDialogBuilder(ContextThemeWrapper(mFragment.requireContext(), R.style.AlertDialogMaterialTheme))
                        alert.setTitle(mFragment.getString(R.string.title_info))
                        alert.setMessage(mFragment.getString(R.string.desc_popup_delete_fav))
                        // The place at position is read when the user confirms, not when the
                        // dialog opens.
                        alert.setPositiveButton(mFragment.getString(R.string.yes)) { dialog, whichButton ->
                            removeFavorite(mList.get(position), icone, position, itemView)
                            dialog.dismiss()
                        }
                        alert.setNegativeButton(mFragment.getString(R.string.cancel)) { dialog, whichButton ->
                            dialog.dismiss()
                        }
                        val dialog = alert.create()
                        dialog.show()

                    }
                }else{
                    Toast.makeText(mFragment.context, "Non disponible", Toast.LENGTH_SHORT).show()
                }

            }

        }
        return ViewHolder(itemView, click)
    }

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate, and clearData does
     * not reset it.
     */
    private var lastPosition = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val place = mList[position]

        holder.description.text = place.givenName
        val moreDesc = "${place.number} ${place.street}"
        holder.descriptionMore.text = moreDesc

        // A filled accent heart marks a faved place, a grey outline one that is not.
        if(place.isFaved){
            holder.favButton.setImageResource(R.drawable.ic_favorite_24dp)
            holder.favButton.setColorFilter(ContextCompat.getColor(mFragment.requireContext(),
                R.color.colorAccent
            ))
        }else{
            holder.favButton.setImageResource(R.drawable.ic_favorite_outline_24dp)
            holder.favButton.setColorFilter(ContextCompat.getColor(mFragment.requireContext(),
                R.color.grey
            ))
        }

        setAnimation(holder.mLayout, position)

    }

    /**
     * Only positions past the highest one seen are animated: binding 0 to 5 animates each, but
     * scrolling back to 3 does not, nor does a new item at 2.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation =
                AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun clearData(){
        // The size is read before clearing so the removal notice covers the old range; with 4
        // items, positions 0 to 3 are reported removed.
        val curSize = itemCount
        if(curSize > 0){
            mList.subList(0, curSize).clear()
            notifyItemRangeRemoved(0, curSize)
        }
    }

    fun addItem(place: PlaceModel){
        mList.add(place)
        // itemCount already counts the new place, so itemCount-1 is its index.
        notifyItemInserted(itemCount-1)
    }

    private fun addItems(places: List<PlaceModel>){
        mList.addAll(places)
        // Bulk insert triggers a full refresh rather than per-item notices.
        notifyDataSetChanged()
    }

    fun removeItem(pos: Int){
        mList.removeAt(pos)
        notifyItemRemoved(pos)
    }





    class ViewHolder(itemView: View, listener: OnItemClick): RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)
        var favButton: ImageButton = itemView.findViewById(R.id.fav_button)
        private val favLayout: View = itemView.findViewById(R.id.fav_button_layout)
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)

        init {
            mListener = listener
            mLayout.setOnClickListener(this)
            favLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // NO_POSITION means the holder no longer maps to an item, for instance while it is
            // being removed, so the click is dropped; favButton is passed as the icon whichever
            // view was tapped.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                mListener?.onClick(v, favButton, position)
            }
        }

        interface OnItemClick{
            fun onClick(caller: View?, icone:View?, position: Int)
        }
    }


    //Delete dans favoris
    private fun removeFavorite(place : PlaceModel, icone:View?, pos: Int, itemView: View?){

        // DELETE on the favourites endpoint followed by the place id, with a Basic Authorization
        // header; the cast restores the delete builder type that Network.requestDelete takes.
        val request = Network.Builder
            .delete(URL.FAVORITES.endpoint + "/" + place.id)
            .setTag(UrlTag.FAVORITES)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr()) as ANRequest.DeleteRequestBuilder

        val requestObj = Network.requestDelete(request)

        requestObj
            .getAsOkHttpResponse(object : OkHttpResponseListener {
                override fun onResponse(response: Response) {
                    // Only 204 counts as success. Any other code, like a network error, just shows
                    // a generic toast and leaves the database and list unchanged.
                    if (response.code() == 204) {
                        SqlDatabase.getInstance(Variables.BASE_ACTIVITY).deletePlace(place.id)
                        (icone as ImageButton).setImageResource(R.drawable.ic_favorite_outline_24dp)
                        (icone as ImageButton).setColorFilter(ContextCompat.getColor(mFragment.requireContext(),
                            R.color.grey
                        ))
                        // The place is looked up again by identity because pos may be stale after
                        // earlier removals; if it is no longer in the list, nothing is removed.
                        val currentPos = mList.indexOfFirst { it === place }
                        if (currentPos >= 0) {
                            removeItem(currentPos)
                        }
                        if (itemView != null) {
                            Toast.makeText(
                                Variables.BASE_ACTIVITY,
                                itemView.context.getString(R.string.fav_deleted),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(Variables.BASE_ACTIVITY, "Une erreur est survenue", Toast.LENGTH_LONG).show()

                    }
                }

                override fun onError(anError: ANError) {
                    Toast.makeText(Variables.BASE_ACTIVITY, "Une erreur est survenue", Toast.LENGTH_LONG).show()
                }

            }
            )


    }

}
