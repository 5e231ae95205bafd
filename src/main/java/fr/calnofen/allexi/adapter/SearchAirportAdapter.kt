/*
 * Lists airport search results in a RecyclerView and lets the user either pick a result as the
 * search origin or save it as a named favorite. The backing list and the item-click listener live
 * in the companion object, so every adapter instance and view holder shares them. Results arrive
 * through addItems, which flags a place as favorite when its id is among the ids read from the
 * local database at construction. Confirming a favorite name starts an address lookup whose
 * callback, listenerAddFromPos, closes the dialog, repaints the heart icon and hands the place to
 * the fragment.
 */
package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.welremex.tessa.demo.databinding.RowAutocompleteBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.ListenerAddFromPos
import fr.calnofen.allexi.main.search.SearchAirportFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

/**
 * Takes the command fragment, which receives chosen places and new favorites, and the airport
 * search fragment, which is asked for airports once the adapter is built.
 */
class SearchAirportAdapter(
    private val fragment: CommandFragment,
    private val caller: SearchAirportFragment
) : RecyclerView.Adapter<SearchAirportAdapter.SearchAirportViewHolder>() {

    /**
     * Callback given to the address lookup when a favorite name is confirmed; it relies on
     * currCaller having been set to the tapped row's heart icon before the lookup starts.
     */
    private val listenerAddFromPos: ListenerAddFromPos
    private val placesClient: PlacesClient
    /**
     * Ids of places already saved as favorites, read once in init and used by addItems to set
     * isFaved.
     */
    private val mPlaceIds: List<String?>?
    private var addDialog: AlertDialog? = null
    /**
     * Heart icon of the row whose favorite button was last tapped; the callback casts it to
     * ImageButton.
     */
    private var currCaller: View? = null
    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private var lastPosition = -1

    init {
        // Marks the model as favorite, switches the remembered icon to the accent-tinted filled
        // heart, then passes the place to the fragment to be saved.
        listenerAddFromPos = ListenerAddFromPos { placeModel ->
            addDialog?.dismiss()
            placeModel?.isFaved = true
            (currCaller as ImageButton).setImageResource(R.drawable.ic_favorite_24dp)
            (currCaller as ImageButton).setColorFilter(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.colorAccent
                )
            )
            fragment.addFavoriteWith(placeModel)
        }
        val sqlDatabase =
            SqlDatabase.getInstance(fragment.context)
        placesClient = BaseActivity.placesClient
        mPlaceIds = sqlDatabase.placeIds
        // Runs last, after placesClient and mPlaceIds are assigned.
        caller.requestAirport(false)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchAirportViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding =
            RowAutocompleteBinding.inflate(layoutInflater, parent, false)
        // Each holder gets its own anonymous listener, but the holder stores it in the shared
        // companion field mListener, so clicks from every holder go to whichever listener was
        // stored last.
        return SearchAirportViewHolder(
            binding,
            object : SearchAirportViewHolder.OnItemClick {
                override fun onClick(caller: View, icone: View, position: Int) {
                    // A row without a place id can be neither selected nor saved; it only shows
                    // the "Non disponible" toast.
                    if (mList[position].placeId != null) {
                        // The row body picks the place as the search origin; any other click comes
                        // from the favorite button layout.
                        if (caller.id == R.id.layout_autocomplete) {
                            Utils.logd(TAG, "Place clicked = " + mList[position])
                            fragment.setSearchBarFromPlaceId(
                                mList[position].placeId,
                                CommandFragment.Companion.IS_SEARCHING_FROM
                            )
                            fragment.setSearchAddress(false, false)
                        } else {
                            // Remembered so listenerAddFromPos can repaint this icon once the
                            // lookup returns.
                            currCaller = icone
                            val currPlaceModel = mList[position]
                            // A place already saved only gets a toast and no dialog.
                            if (currPlaceModel.isFaved) {
                                Toast.makeText(
                                    fragment.context,
                                    if (fragment.context != null) fragment.context!!.getString(R.string.favorite_already_exit) else null,
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                val builder =
                                    MaterialAlertDialogBuilder(
                                        ContextThemeWrapper(
                                            fragment.requireContext(),
                                            R.style.AlertDialogMaterialTheme
                                        )
                                    )
                                val inflater =
                                    Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val dialogView =
                                    inflater.inflate(R.layout.dialog_favorite_name, null)
                                builder.setView(dialogView)
                                addDialog = builder.create()
                                addDialog!!.show()
                                val placeNameET =
                                    dialogView.findViewById<TextInputEditText>(R.id.favorite_name)
                                val cancelButton =
                                    dialogView.findViewById<Button>(R.id.button_cancel)
                                val okButton = dialogView.findViewById<Button>(R.id.button_action)
                                val loadingLayout =
                                    dialogView.findViewById<FrameLayout>(R.id.loading_layout)
                                // When the name field gains focus, the dialog window is asked to
                                // keep the soft keyboard visible.
                                placeNameET.onFocusChangeListener =
                                    View.OnFocusChangeListener { v, hasFocus ->
                                        if (hasFocus) addDialog?.window?.setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                        )
                                    }
                                // The place name is prefilled and fully selected, so typing
                                // replaces it.
                                placeNameET.setText(currPlaceModel.name)
                                placeNameET.selectAll()
                                cancelButton.setOnClickListener {
                                    if (addDialog != null) addDialog!!.dismiss()
                                }
                                // Shows the loading overlay, stores the typed name as givenName
                                // and starts the address lookup; the dialog stays open until
                                // listenerAddFromPos dismisses it.
                                okButton.setOnClickListener {
                                    loadingLayout.visibility = View.VISIBLE
                                    currPlaceModel.givenName = placeNameET.text.toString()
                                    Utils.logd(TAG, "currPlaceModel : $currPlaceModel")
                                    Utils.getAddressFromPlace(
                                        fragment.context,
                                        currPlaceModel,
                                        listenerAddFromPos
                                    )
                                }
                            }
                        }
                    } else Toast.makeText(
                        fragment.context, "Non disponible",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends at the end and notifies only that one position.
     */
    fun addItem(place: PlaceModel) {
        mList.add(place)
        notifyItemInserted(mList.size - 1)
    }

    /**
     * Places are filtered by PlaceUtils first, and a null or empty result adds nothing. Each kept
     * place is flagged from mPlaceIds and appended on its own, so three places give three
     * single-item insert notifications.
     */
    fun addItems(places: ArrayList<PlaceModel>?) {
        val currList = PlaceUtils.filterPlaces(places)
        if (currList.isNullOrEmpty()) return
        for (place in currList) {
            place.isFaved = mPlaceIds!!.contains(place.placeId)
            addItem(place)
        }
    }

    /**
     * Empties the shared list by removing index 0 size times, then sends one range removal; with 3
     * items it removes three times and notifies positions 0 to 2.
     */
    fun clearData() {
        val size = mList.size
        if (size > 0) {
            for (i in 0 until size) {
                mList.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    override fun onBindViewHolder(
        mHolder: SearchAirportViewHolder,
        position: Int
    ) {
        val currPlaceModel = mList[position]
        mHolder.binding.desc.text = currPlaceModel.name
        mHolder.binding.descMore.text = currPlaceModel.street
        // Both branches set icon and tint because a recycled holder keeps whatever the previous
        // row set.
        if (currPlaceModel.isFaved) {
            mHolder.binding.favButton.setImageResource(R.drawable.ic_favorite_24dp)
            mHolder.binding.favButton.setColorFilter(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.colorAccent
                )
            )
        } else {
            mHolder.binding.favButton.setImageResource(R.drawable.ic_favorite_outline_24dp)
            mHolder.binding.favButton.setColorFilter(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    R.color.grey
                )
            )
        }
        setAnimation(mHolder.binding.layoutAutocomplete, position)
    }

    /**
     * Animates a row only when its position exceeds lastPosition; with lastPosition 4, binding
     * position 5 animates and raises it to 5, while scrolling back to position 3 binds without
     * animation.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(fragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    /**
     * Listens to clicks on both the row body and the favorite button layout and forwards the
     * clicked view plus this row's heart icon.
     */
    class SearchAirportViewHolder(
        val binding: RowAutocompleteBinding,
        listener: OnItemClick
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        interface OnItemClick {
            fun onClick(caller: View, icone: View, position: Int)
        }

        override fun onClick(v: View) {
            // Clicks arriving while the holder has no adapter position, such as during removal,
            // are dropped, so mList is never indexed with -1.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            mListener.onClick(v, binding.favButton, bindingAdapterPosition)
        }

        init {
            // Overwrites the shared companion listener each time a holder is created.
            mListener = listener
            binding.layoutAutocomplete.setOnClickListener(this)
            binding.favButtonLayout.setOnClickListener(this)
        }
    }

    companion object {
        /**
         * Lives in the companion object, so the list is shared by all adapter instances; clearData
         * on one empties it for every one.
         */
        private val mList: MutableList<PlaceModel> = ArrayList()
        private const val TAG = "SearchAirportAdapter"
        /**
         * Assigned when a holder is created; reading it before that throws.
         */
        lateinit var mListener: SearchAirportViewHolder.OnItemClick
    }
}
