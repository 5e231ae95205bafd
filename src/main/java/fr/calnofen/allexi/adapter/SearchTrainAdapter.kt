/*
 * Lists place search results in a RecyclerView, showing each place's name and street with a filled
 * or outlined favourite icon. Tapping a row puts that place in the search bar; tapping the
 * favourite area saves the place as a favourite under a name the user picks. Construction reads
 * the stored place ids from the database, builds the callback that finishes a favourite save, and
 * asks the caller fragment to request trains. Results come in through addItems, which marks the
 * places whose id is already stored, and clearData removes them. The row list and the click
 * listener live in the companion object, so every instance of this adapter shares them.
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
import fr.calnofen.allexi.main.search.SearchTrainFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

/**
 * The caller fragment is used only once, in init; fragment is kept to supply contexts, update the
 * search bar and save favourites.
 */
class SearchTrainAdapter(
    private val fragment: CommandFragment,
    caller: SearchTrainFragment
) : RecyclerView.Adapter<SearchTrainAdapter.SearchTrainViewHolder>() {
    /**
     * Holds the favourite naming dialog being shown, so the button handlers and the save callback
     * can dismiss it; each favourite click replaces it.
     */
    private var addDialog: AlertDialog? = null
    private val placesClient: PlacesClient
    /**
     * Stored place ids, read once at construction; favourites saved later are not added here, so
     * addItems flags only places that were stored before this adapter was made.
     */
    private val mPlaceIds: List<String>
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates on its first
     * bind.
     */
    private var lastPosition = -1
    /**
     * The favourite icon of the row whose dialog is open; the save callback recolors it once the
     * address lookup reports back.
     */
    private var currCaller: View? = null
    private val listenerAddFromPos: ListenerAddFromPos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTrainViewHolder {
        return SearchTrainViewHolder(
            RowAutocompleteBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            object : SearchTrainViewHolder.OnItemClick {
                // Rows without a placeId only show a toast. A click on the row body fills the
                // search bar as the departure (IS_SEARCHING_FROM). Any other click comes from the
                // favourite area and opens the naming dialog, unless the place is already a
                // favourite.
                override fun onClick(caller: View, icone: View, position: Int) {
                    if (mList[position].placeId != null) {
                        if (caller.id == R.id.layout_autocomplete) {
                            fragment.setSearchBarFromPlaceId(
                                mList[position].placeId, CommandFragment.IS_SEARCHING_FROM
                            )
                            fragment.setSearchAddress(false, false)
                        } else {
                            currCaller = icone
                            val currPlaceModel = mList[position]
                            if (currPlaceModel.isFaved) {
                                Toast.makeText(
                                    fragment.context, fragment.context?.getString(
                                        R.string.favorite_already_exit
                                    ), Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                val alertDialogBuilder = MaterialAlertDialogBuilder(
                                    ContextThemeWrapper(
                                        fragment.requireContext(), R.style.AlertDialogMaterialTheme
                                    )
                                )
                                // The inflater comes from the global base activity, while the
                                // dialog builder uses the fragment's context wrapped in the dialog
                                // theme.
                                val mInflater = Variables.BASE_ACTIVITY.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE
                                ) as LayoutInflater
                                val mRelativeLayout = mInflater.inflate(
                                    R.layout.dialog_favorite_name, null
                                )
                                alertDialogBuilder.setView(mRelativeLayout)
                                addDialog = alertDialogBuilder.create()
                                addDialog?.show()

                                // find the EditText for the favorite name
                                val nameEditText = mRelativeLayout.findViewById<TextInputEditText>(
                                    R.id.favorite_name
                                )
                                val cancelButton = mRelativeLayout.findViewById<Button>(
                                    R.id.button_cancel
                                )
                                val okButton = mRelativeLayout.findViewById<Button>(
                                    R.id.button_action
                                )
                                val loadingLayout = mRelativeLayout.findViewById<FrameLayout>(
                                    R.id.loading_layout
                                )
                                // Pre-fills the place name and selects all of it (see selectAll
                                // below), so typing replaces the whole name.
                                nameEditText.setText(currPlaceModel.name)

                                // trigger the action to show the keyboard
                                nameEditText.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                                    if (hasFocus) {
                                        // Asks the dialog window to keep the soft keyboard visible
                                        // whenever the name field gains focus.
                                        addDialog?.window?.setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                        )
                                    }
                                }
                                nameEditText.selectAll()

                                // listen for the cancel and action buttons
                                cancelButton.setOnClickListener { addDialog?.dismiss() }
                                // OK does not dismiss the dialog itself. It shows the loading
                                // overlay and leaves closing to listenerAddFromPos, which
                                // Utils.getAddressFromPlace is given.
                                okButton.setOnClickListener {
                                    loadingLayout.visibility = View.VISIBLE // show progress loading
                                    // givenName holds the user's label, while name stays the place
                                    // name shown in the row.
                                    currPlaceModel.givenName =
                                        nameEditText.text.toString() // set the name
                                    Utils.logd(TAG, "currPlaceModel : $currPlaceModel")
                                    Utils.getAddressFromPlace(
                                        fragment.context, currPlaceModel, listenerAddFromPos
                                    )
                                }
                            }
                        }
                    } else {
                        Toast.makeText(fragment.context, "Non disponible", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Adds one row at the end and notifies only that slot; with 3 rows, for example, the new one
     * is inserted at index 3.
     */
    fun addItem(place: PlaceModel) {
        mList.add(place)
        notifyItemInserted(mList.size - 1)
    }

    fun addItems(places: ArrayList<PlaceModel>?) {
        // PlaceUtils.filterPlaces runs first, and a null or empty result leaves the list
        // untouched. Each remaining place gets isFaved from mPlaceIds before insertion, so
        // onBindViewHolder draws the right icon.
        val finalList = PlaceUtils.filterPlaces(places)
        if (finalList.isNullOrEmpty()) return
        for (place in finalList) {
            val isFaved = mPlaceIds.contains(place.placeId)
            place.isFaved = isFaved
            addItem(place)
        }
    }

    fun clearData() {
        val size = mList.size
        if (size > 0) {
            // Removes rows from the last index down, then sends one range notification for all
            // former rows; 5 rows, for example, give notifyItemRangeRemoved(0, 5). lastPosition
            // keeps its value.
            for (index in size - 1 downTo 0) {
                mList.removeAt(index)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    override fun onBindViewHolder(holder: SearchTrainViewHolder, position: Int) {
        val model = mList[position]
        // PlaceModel Name
        holder.binding.desc.text = model.name
        holder.binding.descMore.text = model.street
        // Both branches set the image and the tint, because a recycled holder keeps the previous
        // row's icon.
        if (model.isFaved) {
            holder.binding.favButton.setImageResource(R.drawable.ic_favorite_24dp)
            holder.binding.favButton.setColorFilter(
                ContextCompat.getColor(fragment.requireContext(), R.color.colorAccent)
            )
        } else {
            holder.binding.favButton.setImageResource(R.drawable.ic_favorite_outline_24dp)
            holder.binding.favButton.setColorFilter(
                ContextCompat.getColor(fragment.requireContext(), R.color.grey)
            )
        }

        // Here you apply the animation when the view is bound
        setAnimation(holder.binding.layoutAutocomplete, position)
    }

    /**
     * Here is the key method to apply the animation
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Only positions beyond lastPosition animate. Binding 0, 1 and 2 animates each of
            // them, but scrolling back to 1 does not. Since clearData leaves lastPosition alone,
            // rows refilled at positions already reached appear without animation.
            val animation = AnimationUtils.loadAnimation(fragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    /**
     * Each holder sends clicks on the row body and on the favourite area to one shared listener,
     * passing the favourite icon so the adapter can recolor it later.
     */
    class SearchTrainViewHolder(val binding: RowAutocompleteBinding, listener: OnItemClick) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            // Overwrites the companion listener each time a holder is created, so every holder
            // calls whichever listener was stored last.
            Companion.mListener = listener

            binding.layoutAutocomplete.setOnClickListener(this)
            binding.favButtonLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A click during a layout pass or after removal has no adapter position; it is dropped
            // so mList is never indexed with NO_POSITION.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            mListener.onClick(v, binding.favButton, bindingAdapterPosition)
        }

        interface OnItemClick {
            fun onClick(caller: View, icone: View, position: Int)
        }
    }

    companion object {
        /**
         * Shared by every adapter instance and outlives each of them; a new adapter starts with
         * whatever rows an earlier one left, unless clearData is called.
         */
        private val mList: ArrayList<PlaceModel> = ArrayList()
        private const val TAG = "SearchTrainAdapter"
        lateinit var mListener: SearchTrainViewHolder.OnItemClick
    }

    init {
        // Runs when the address lookup reports back. It closes the dialog, marks the model as a
        // favourite, switches the stored icon to the filled accent style and hands the model to
        // the fragment to save. Because isFaved is set on the model itself, a later rebind also
        // draws the icon filled.
        listenerAddFromPos = ListenerAddFromPos { currPlaceModel: PlaceModel? ->
            addDialog?.dismiss()
            currPlaceModel?.isFaved = true
            (currCaller as ImageButton).setImageResource(R.drawable.ic_favorite_24dp)
            (currCaller as ImageButton).setColorFilter(
                ContextCompat.getColor(fragment.requireContext(), R.color.colorAccent)
            )
            fragment.addFavoriteWith(currPlaceModel)
        }
        val db = SqlDatabase.getInstance(fragment.context)
        placesClient = BaseActivity.placesClient
        mPlaceIds = db.placeIds
        // Requests trains as soon as the adapter is built, passing false.
        caller.requestTrain(false)
    }
}
