/*
 * Shows Places autocomplete suggestions for a search string in a RecyclerView and lets the user
 * save a suggestion as a named favourite. Typing goes through getFilter: performFiltering calls
 * getPredictions, which blocks on the Places client and builds PlaceModel rows, and publishResults
 * swaps them into the list. A tap on a row sends the place id back to the CommandFragment, while a
 * tap on the heart opens a naming dialog, fetches the place's coordinates and lets
 * listenerAddFromPos finish the save. The row list, the favourite ids, the last results and the
 * click listener live in the companion object, so every adapter instance shares them.
 */
package fr.calnofen.allexi.adapter

import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.welremex.tessa.demo.databinding.RowAutocompleteBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.ListenerAddFromPos
import fr.calnofen.allexi.main.search.SearchFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.PlaceUtils.filterPlaces
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Utils.getAddressFromPlace
import fr.calnofen.allexi.utils.Utils.logd
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Utils.sessionToken
import fr.calnofen.allexi.utils.Variables

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Reads from and writes to the fragment for both search and favourites, and drives the progress
 * indicator and the empty-state layout of mCaller.
 */
class PlaceArrayAdapter(private val fragment: CommandFragment, private val mCaller: SearchFragment) : RecyclerView.Adapter<PlaceArrayAdapter.PlaceArrayViewHolder>(), Filterable {

    /**
     * Passed to getAddressFromPlace once the coordinates are known. It closes the naming dialog,
     * marks the model as favourite and repaints the heart kept in currCaller, so currCaller must
     * already hold an ImageButton when this runs.
     */
    private val listenerAddFromPos: ListenerAddFromPos = ListenerAddFromPos { model ->
        addDialog?.dismiss()
        model.isFaved = true
        (currCaller as ImageButton).setImageResource(R.drawable.ic_favorite_24dp)
        (currCaller as ImageButton).setColorFilter(ContextCompat.getColor(fragment.requireContext(), R.color.colorAccent))
        fragment.addFavoriteWith(model)
    }

    /**
     * The naming dialog currently open. Each favourite tap replaces it, and the success listener
     * dismisses it.
     */
    private var addDialog: AlertDialog? = null
    /**
     * Heart icon of the row whose favourite tap opened the dialog, set before the dialog is shown.
     */
    private var currCaller: View? = null

    /**
     * Location bias for predictions. It stays null until setBounds is called, and while null the
     * request goes out unbiased.
     */
    private var bounds: LatLngBounds? = null
    private var mPlacesClient: PlacesClient
    /**
     * Highest position already animated. For example, after rows 0 to 4 are bound, binding row 2
     * again plays no animation.
     */
    private var lastPosition = -1


    /**********    Class ViewHolder  *******************************************************/
    class PlaceArrayViewHolder(val binding: RowAutocompleteBinding, listener: OnItemClick) : RecyclerView.ViewHolder(binding.root), OnClickListener {

        /**
         * bindingAdapterPosition is NO_POSITION while the holder is detached or being removed, so
         * such taps are dropped. The heart view is always passed so the handler can repaint it.
         */
        override fun onClick(v: View) { val position = bindingAdapterPosition; if (position != RecyclerView.NO_POSITION) mListener.onClick(v, binding.favButton, position) }

        interface OnItemClick { fun onClick(caller: View, icone: View, position: Int) }

        /**
         * Writes the shared companion listener, so each new holder overwrites it. The row and the
         * heart container route to the same onClick and are told apart by view id.
         */
        init {
            mListener = listener
            binding.layoutAutocomplete.setOnClickListener(this)
            binding.favButtonLayout.setOnClickListener(this)
        }
    }

    /**
     * A row tap fills the search bar from the place id and closes the search mode. Any other view
     * id is the heart container.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceArrayViewHolder { return PlaceArrayViewHolder(RowAutocompleteBinding.inflate(LayoutInflater.from(parent.context), parent, false), object : PlaceArrayViewHolder.OnItemClick { override fun onClick(caller: View, icone: View, position: Int) {
        when (caller.id) {
            R.id.layout_autocomplete -> {
                logd(TAG, "Place clicked = " + mList[position])
                fragment.setSearchBarFromPlaceId(mList[position].placeId, CommandFragment.IS_SEARCHING_FROM)
                fragment.setSearchAddress(false, false)
            }
            else -> {
                // Stored so listenerAddFromPos can repaint this heart after the asynchronous save.
                currCaller = icone
                val model = mList[position]

                // Si on est pas déjà en favoris
                if (!model.isFaved) {
                    // Afficher une popup pour choisir le nom du favoris
                    val dialogBuilder = MaterialAlertDialogBuilder(ContextThemeWrapper(fragment.requireContext(), R.style.AlertDialogMaterialTheme))
                    // The dialog layout is inflated through the activity held in Variables, not
                    // through the fragment.
                    val inflater = Variables.BASE_ACTIVITY.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_favorite_name, null)
                    dialogBuilder.setView(dialogView)
                    // The dialog is shown before its buttons get listeners. Every listener below
                    // reaches the dialog through addDialog.
                    addDialog = dialogBuilder.create()
                    addDialog?.show()
                    val eText = dialogView.findViewById<TextInputEditText>(R.id.favorite_name)
                    val cancel = dialogView.findViewById<Button>(R.id.button_cancel)
                    val ok = dialogView.findViewById<Button>(R.id.button_action)
                    val layout = dialogView.findViewById<FrameLayout>(R.id.loading_layout)
                    eText.setText(model.name)
                    eText.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                        if (hasFocus) addDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                    }
                    // The prefilled place name is selected, so typing replaces it instead of
                    // appending.
                    eText.selectAll()
                    cancel.setOnClickListener { addDialog?.dismiss() }
                    // A blank place id only shows a toast and leaves the dialog open. Otherwise
                    // the loading overlay appears and only LAT_LNG is fetched, within the current
                    // session token.
                    ok.setOnClickListener {
                        val placeId = model.placeId
                        if (placeId.isNullOrBlank()) {
                            Toast.makeText(fragment.context, "Non disponible", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }

                        layout.visibility = View.VISIBLE
                        model.givenName = eText.text.toString()
                        logd(TAG, "Set favorite from placeModel = $model")
                        val placeFields: List<Place.Field> = listOf(Place.Field.LAT_LNG)
                        val request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(sessionToken).build()
                        // A missing latLng falls back to 0.0 for both coordinates. The finally
                        // block clears sessionToken whether or not resolving the address threw, so
                        // the next search starts a new session.
                        mPlacesClient.fetchPlace(request).addOnSuccessListener { response ->
                            try {
                                val place: Place = response.place
                                logi(TAG, "Set favorite, fetch place result : $place")
                                val latLong = place.latLng
                                model.latitude = latLong?.latitude ?: 0.0
                                model.longitude = latLong?.longitude ?: 0.0
                                getAddressFromPlace(fragment.context, model, listenerAddFromPos)
                            } catch (e: RuntimeException) {
                                loge(TAG, "Une erreur est survenue lors de la récupération de l'adresse : " + e.message)
                            } finally {
                                sessionToken = null
                                loge(TAG, "Fin de la session, sessionToken mis à null")
                            }
                        }.addOnFailureListener { exception: Exception ->
                            if (exception is ApiException) {
                                val apiException = exception
                                val statusCode = apiException.statusCode
                                // Handle error with given status code.
                                loge(TAG, "Place not found: ${apiException.message} - Status code = $statusCode")
                                layout.visibility = View.GONE
                                loge(TAG, "Fin de la session, sessionToken mis à null")
                                sessionToken = null
                            }
                        }
                    }
                } else {
                    // Déjà en favoris
                    Toast.makeText(fragment.context, fragment.context?.getString(R.string.favorite_already_exit), Toast.LENGTH_SHORT).show()
                }
            }
        }
    } }) }

    /**
     * Loads the stored favourite ids once. The list is emptied because mList is shared with any
     * earlier adapter instance.
     */
    init {
        // Récuperer tous les favoris depuis la DB
        val instance = SqlDatabase.getInstance(fragment.context)
        mPlacesClient = BaseActivity.placesClient
        mPlaceIds = instance.placeIds
        clearData()
    }

    override fun getItemCount(): Int { return mList.size }

    /**
     * Appends and notifies a single insertion at the new last index.
     */
    fun addItem(place: PlaceModel) {
        mList.add(place)
        notifyItemInserted(mList.size - 1)
    }
    /**
     * Each place passed by filterPlaces gets its favourite flag from mPlaceIds before insertion.
     */
    fun addItems(places: ArrayList<PlaceModel>?) {
        for (place in filterPlaces(places)) {
            place.isFaved = mPlaceIds.contains(place.placeId)
            addItem(place)
        }
    }
    /**
     * Removes everything in one call and notifies one range. An empty list sends no notification.
     */
    fun clearData() {
        val size = mList.size
        if (size > 0) {
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Both icon states are set explicitly because recycled holders still carry the previous row's
     * icon and tint.
     */
    override fun onBindViewHolder(holder: PlaceArrayViewHolder, position: Int) {
        val placeModel = mList[position]
        holder.binding.desc.text = placeModel.name
        holder.binding.descMore.text = placeModel.street
        if (placeModel.isFaved) {
            holder.binding.favButton.setImageResource(R.drawable.ic_favorite_24dp)
            holder.binding.favButton.setColorFilter(ContextCompat.getColor(fragment.requireContext(), R.color.colorAccent))
        } else {
            holder.binding.favButton.setImageResource(R.drawable.ic_favorite_outline_24dp)
            holder.binding.favButton.setColorFilter(ContextCompat.getColor(fragment.requireContext(), R.color.grey))
        }
        setAnimation(holder.binding.layoutAutocomplete, position)
    }

    private fun setAnimation(viewToAnimate: View, position: Int) {
        if (position > lastPosition) {
            val animation: Animation = AnimationUtils.loadAnimation(fragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    fun setBounds(bounds: LatLngBounds) { this.bounds = bounds }

    private fun getBounds(): LatLngBounds? { return bounds }

    /**
     * Runs on the filter's worker thread and blocks there. The wait is capped at 60 seconds, and
     * exceptions are only printed. isSuccessful is checked afterwards, so a timeout or failed task
     * returns an empty list.
     */
    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceModel> {
        logd(TAG, "getPredictions")
        // Use the builder to create a FindAutocompletePredictionsRequest.
        val requestBuilder = FindAutocompletePredictionsRequest.builder().setSessionToken(Utils.sessionToken).setQuery(constraint.toString())

        // Add locationBias if is available
        getBounds()?.let { bounds2 ->
            val locationBias = RectangularBounds.newInstance(
                com.google.android.gms.maps.model.LatLng(bounds2.southwest.latitude, bounds2.southwest.longitude),
                com.google.android.gms.maps.model.LatLng(bounds2.northeast.latitude, bounds2.northeast.longitude)
            )
            logw(TAG, "getPredictions | set locationBias : $locationBias")
            requestBuilder.setLocationBias(locationBias)
        } ?: run {
            logw(TAG, "getPredictions | bounds = $bounds, le paramètre locationBias n'est pas appliqué")
        }

        // Build the call, perform the search, get the response and return the results
        val autocompletePredictions = mPlacesClient.findAutocompletePredictions(requestBuilder.build())
        try { Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS) }
        catch (e: ExecutionException) { e.printStackTrace() }
        catch (e: InterruptedException) { e.printStackTrace() }
        catch (e: TimeoutException) { e.printStackTrace() }

        val resultList = ArrayList<PlaceModel>()
        if (autocompletePredictions.isSuccessful) {
            val findAutocompletePredictionsResponse = autocompletePredictions.result
            for (prediction in findAutocompletePredictionsResponse.autocompletePredictions) {
                logd(TAG, "Autocomplete predictions reponse : $prediction" )
                val primaryText = prediction.getPrimaryText(StyleSpan(Typeface.BOLD)).toString()
                val secondaryText = prediction.getSecondaryText(StyleSpan(Typeface.NORMAL)).toString()
                // The favourite flag comes from the ids cached at construction or at the last
                // publishResults.
                val fav = mPlaceIds.contains(prediction.placeId)
                val placeModel = PlaceModel(prediction.placeId, primaryText, secondaryText, fav)
                // Ajout d'un drapeau si le lieu fait partie des Points d'Intérêt
                val types = prediction.placeTypes
                // A prediction is marked as a point of interest if any of its types equals
                // POINT_OF_INTEREST. Null or empty type lists leave the flag false.
                types?.let {
                    if (it.isNotEmpty()) {
                        for (i in it.indices) { if (it[i] == Place.Type.POINT_OF_INTEREST) { placeModel.isPOI = true } }
                    }
                }
                logd(TAG, "Autocomplete predictions new placeModel to add : $placeModel")
                resultList.add(placeModel)
            }
        } else { loge(TAG, "Place not found") }
        return resultList
    }

    /**
     * Android's Filter runs performFiltering on a background thread and publishResults on the UI
     * thread. For that reason the progress indicator is animated through runOnUI in both methods.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                SearchFragment.runOnUI { mCaller.mProgress?.isClickable = true; mCaller.mProgress?.animate()?.alpha(1.0f)?.setDuration(300)?.setInterpolator(BaseActivity.interpolatorIn)?.start() }
                val filterResults = FilterResults()
                constraint?.let {
                    // The predictions are also kept in the companion mResultList, and
                    // publishResults reads that field rather than results.values. A null
                    // constraint leaves the previous mResultList in place.
                    mResultList = getPredictions(it)
                    mResultList?.let { results -> filterResults.values = results; filterResults.count = results.size }
                }
                return filterResults
            }
            /**
             * Favourite ids are reloaded from the database so that favourites saved since the last
             * search show correctly. The list is then cleared and refilled, and with zero results
             * mLayout is made visible instead.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults?) {
                SearchFragment.runOnUI { mCaller.mProgress?.isClickable = false; mCaller.mProgress?.animate()?.alpha(0.0f)?.setDuration(300)?.setInterpolator(BaseActivity.interpolatorIn)?.start() }
                mPlaceIds = SqlDatabase.getInstance(fragment.context).placeIds
                clearData()
                if (results != null && results.count > 0) {
                    mCaller.mLayout?.visibility  = View.INVISIBLE
                    addItems(mResultList)
                } else { mCaller.mLayout?.visibility = View.VISIBLE }
            }
        }
    }
    /**
     * State here is static, so every PlaceArrayAdapter and every holder reads and writes the same
     * list, ids, results and listener.
     */
    companion object {
        private const val TAG = "PlaceArrayAdapter"
        private var mResultList: ArrayList<PlaceModel>? = null
        /**
         * Assigned in each holder's init block. It is first set when onCreateViewHolder runs.
         */
        lateinit var mListener: PlaceArrayViewHolder.OnItemClick
        private var mPlaceIds: List<String> = emptyList()
        private val mList = ArrayList<PlaceModel>()
    }
}
