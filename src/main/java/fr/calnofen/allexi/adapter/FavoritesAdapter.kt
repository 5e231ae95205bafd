/*
 * Lists favourite places loaded from `SqlDatabase`, keeping them in a companion-level list shared
 * by every adapter instance. `reset()` empties that list and refills it from the database. Each
 * row's delete button goes to `ViewHolder.onClick`, then to the shared `mListener`, which asks for
 * confirmation and hands the place and its index to `FavoritesFragment.removeFavorite`. Rows slide
 * in with an animation only the first time a position is bound.
 */
package fr.calnofen.allexi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.main.FavoritesFragment
import fr.calnofen.allexi.model.PlaceModel

class FavoritesAdapter(
        private val mFragment: FavoritesFragment,
        private val mRessource: Int
) : RecyclerView.Adapter<FavoritesAdapter.ViewHolder>() {
    /**
     * Gets the database.
     */
    private val database: SqlDatabase = SqlDatabase.getInstance(mFragment.context)

    /**
     * This is the highest position animated so far. Starting at -1 lets position 0 animate.
     */
    private var lastPosition = -1


    /**
     * Clears the data and reloads it from the database.
     */
    fun reset() {
        // The list is cleared first so reloading does not duplicate entries. When the database has
        // no places, `getFavorites()` on the fragment is called instead, and `noFavs` is hidden
        // only when places exist.
        clearData()
        val favList = database.allPlaces

        if (favList.isNotEmpty()) {
            mFragment.noFavs?.visibility = View.GONE
            favList.forEach {
                // Passing false keeps places that were just read from the database from being
                // written back to it.
                addItem(it, false)
            }
        }
        else {
            mFragment.getFavorites()
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model = mList[position]
        holder.name.text = model.givenName

        // For example, number 12 and street "Main St" give "12 Main St", and the city goes on the
        // second line.
        val desc = "${model.number} ${model.street}"
        holder.description.text = desc
        holder.descriptionMore.text = model.city

        setAnimation(holder.mLayout, position)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation =
                AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mFragment.context)
        val view = inflater.inflate(mRessource, parent, false)
        // This listener is handed to the `ViewHolder`, whose `init` stores it in the shared
        // companion `mListener`. Clicks from any holder therefore run the most recently stored
        // listener, and every stored listener behaves the same.
        val click: ViewHolder.OnItemClick = object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, position: Int) {
                val mAlertDialog = MaterialAlertDialogBuilder(ContextThemeWrapper(mFragment.requireContext(), R.style.AlertDialogMaterialTheme))

                mAlertDialog.setTitle(mFragment.getString(R.string.title_info))
                mAlertDialog.setMessage(mFragment.getString(R.string.desc_popup_delete_fav))

                val positive = mFragment.getString(R.string.yes)
                mAlertDialog.setPositiveButton(positive) { dialog, _ ->
                    mFragment.removeFavorite(mList[position], position)
                    dialog?.dismiss()
                }

                val negative = mFragment.getString(R.string.cancel)
                mAlertDialog.setNegativeButton(negative) { dialog, _ -> dialog?.dismiss() }

                val dialog = mAlertDialog.create()
                dialog.show()
            }
        }
        return ViewHolder(view, click)
    }


    /**
     * `ViewHolder` is a nested class, not an inner one, so it reaches the listener through the
     * companion rather than an adapter instance. Only the delete button is wired for clicks.
     */
    class ViewHolder(itemView: View, listener: OnItemClick) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var name: TextView = itemView.findViewById(R.id.name)
        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)

        private val deleteFavLayout: ImageButton = itemView.findViewById(R.id.delete_favorite)
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)

        interface OnItemClick {
            fun onClick(caller: View, position: Int)
        }

        init {

            mListener = listener

            deleteFavLayout.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            // `bindingAdapterPosition` is `NO_POSITION` while the holder is being removed or
            // awaiting layout, and clicks in that state are ignored.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                mListener.onClick(v, position)
            }
        }
    }

    override fun getItemCount(): Int = mList.size

    /**
     * Add an item into the list.
     *
     * @param place          The place to add into the list.
     * @param intoDatabase Whether the item is also saved into the database.
     */
    fun addItem(place: PlaceModel, intoDatabase: Boolean) {
        if (intoDatabase) {
            database.addPlace(place)
        }
        mList.add(place)
        // The place is appended, so its index is the new size minus one. For example, adding to 2
        // items notifies index 2.
        notifyItemInserted(mList.size - 1)
    }

    /**
     * Remove item from the list.
     *
     * @param pos The index of the item
     */
    fun removeItem(pos: Int) {
        mList.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * Clears the data.
     */
    fun clearData() {
        val size = mList.size
        if (size > 0) {
            // `size` is captured before clearing, so the range notification covers exactly the
            // removed items, such as 0 to 5 for 5 places.
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Keeping the list here makes it outlive any one adapter and shared between instances.
     */
    companion object {
        /**
         * The list of the items.
         */
        private val mList: ArrayList<PlaceModel> = ArrayList()

        /**
         * The click listener.
         */
        lateinit var mListener: ViewHolder.OnItemClick
    }
}
