/*
 * Lists the device's contacts that have a postal address and turns a tapped address into
 * coordinates for the address lookup service. Construction clears the shared list. If the fragment
 * is attached and contacts permission holds (or the API level is below 23), getContacts fills the
 * list and switches the caller's progress and layout views. Binding shows name and street and
 * animates each row the first time its position appears. A click stores the street in strAddress,
 * shows progress and geocodes the address. processAddresses then queues FetchAddressIntentService
 * with the first match, and every failure path goes through deliverFailure to the fragment's
 * result receiver.
 */
package fr.calnofen.allexi.adapter

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.search.SearchContactFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.FetchAddressIntentService
import fr.calnofen.allexi.utils.GeocodingConstants
import fr.calnofen.allexi.utils.Utils

import java.io.IOException

class SearchContactAdapter(
    mFragment: CommandFragment,
    caller: SearchContactFragment,
    // layout file
    private val mRessource: Int
) : RecyclerView.Adapter<SearchContactAdapter.ViewHolder>()
{

    // dernière position animée
    private var lastPosition = -1

    /**
     * Supplies the context, result receiver, progress display and strings for every step after
     * construction.
     */
    private var mFragment: CommandFragment = mFragment

    init {

        // Because mList is shared by all instances, an adapter built earlier would otherwise leave
        // its rows in this one.
        mList.clear()
        // Without a context or activity no contacts are read; only the caller's progress is hidden
        // and its layout shown.
        if (mFragment.context != null && mFragment.activity != null) {
            // Below API 23 the permission is granted at install time, so contacts are read without
            // a runtime check.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(mFragment.requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    getContacts(caller)
                } else {
                    try {
                        caller.mProgress?.visibility = View.GONE
                        caller.mLayout?.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        Utils.loge(TAG, "Une erreur est survenue lors de la construction de la vue")
                    }

                }
            } else {
                getContacts(caller)
            }
        } else {
            try {
                caller.mProgress?.visibility = View.GONE
                caller.mLayout?.visibility = View.VISIBLE
            } catch (e: Exception) {
                Utils.loge(TAG, "Une erreur est survenue lors de la construction de la vue")
            }
        }
    }

    /**
     * Reads one row per postal address from the contacts provider, so a contact with two addresses
     * gives two list entries. The caller's layout ends invisible when a cursor was obtained and
     * visible when none was or reading failed.
     */
    private fun getContacts(caller: SearchContactFragment) {
        try {
            val cur =
                if (ContextCompat.checkSelfPermission(mFragment.requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // A null projection returns every column, including the display name joined
                    // onto each postal data row.
                    mFragment.context?.contentResolver?.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, null, null, null)
                } else {
                    null
                }
            if (cur == null) {
                caller.mProgress?.visibility = View.GONE
                caller.mLayout?.visibility = View.VISIBLE
            } else {
                caller.mProgress?.visibility = View.GONE
                caller.mLayout?.visibility = View.INVISIBLE
                while (cur.moveToNext()) {
                    // If a column is absent, getColumnIndex returns -1 and getString throws, which
                    // the catch below handles like a missing cursor.
                    val address = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))
                    val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    val item = PlaceModel()
                    item.name = name
                    item.street = address
                    addItem(item)
                }
                cur.close()
            }
        } catch (ex: Exception) {
            caller.mProgress?.visibility = View.GONE
            caller.mLayout?.visibility = View.VISIBLE
        }
    }


    /**
     * Each holder gets its own listener object. All of them act the same way because they only
     * read mList at the clicked position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mFragment.context).inflate(mRessource, parent, false)
        return ViewHolder(v, object : ViewHolder.OnItemClick {
            override fun onClick(caller: View, icone: View, position: Int) {
                // Kept in the companion so the blocking branch's thread reads the same value.
                strAddress = (mList[position].street)
                mFragment.setProgressVisible()
                mFragment.setSearchAddress(false, true)
                val geocoder = Geocoder(mFragment.requireContext())
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val listener = object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) = processAddresses(addresses)
                        override fun onError(errorMessage: String?) = deliverFailure(R.string.service_not_available)
                    }
                    // maxResults is 1, so at most the first match ever reaches processAddresses.
                    geocoder.getFromLocationName(strAddress.toString(), 1,  listener)
                } else {
                    // Before API 33 the lookup blocks, so it runs on a worker thread; a null
                    // result becomes an empty list, which processAddresses reports as not found.
                    Thread {
                        try {
                            val address = geocoder.getFromLocationName(strAddress.toString(), 1) ?: emptyList()
                            processAddresses(address)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            deliverFailure(R.string.service_not_available)
                        }
                    }.start()
                }
            }
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = mList[position]
        holder.description.text = currentItem.name
        holder.descriptionMore.text = currentItem.street
        // Contact rows never show the favourite button.
        holder.favButton.visibility = View.GONE
        setAnimation(holder.mLayout, position)
    }

    /**
     * Example: binding positions 0 to 5 while scrolling down leaves lastPosition at 5, so
     * scrolling back to position 3 plays no animation. The counter belongs to this instance, while
     * mList is shared.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(mFragment.context, R.anim.recycler_view_anim)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    private fun processAddresses(addresses: List<Address>) {
        // le géocodeur peut ne trouver aucune adresse
        if (addresses.isEmpty()) {
            Utils.loge(TAG, "Erreur processAddresses : aucune adresse")
            deliverFailure(R.string.no_address_found)
            return
        }
        try {
            val location = Location("")
            location.longitude = addresses[0].longitude
            location.latitude = addresses[0].latitude

            // The service reads the receiver to answer, the searching-from flag to choose the
            // field, the fromContact and pointOnMap flags, and the location to reverse-geocode.
            val intent = Intent()
            intent.putExtra("fr.tessa.netcab.RECEIVER", mFragment.mResultReceiver)
            intent.putExtra(
                "fr.tessa.netcab.TEXT_EDIT_FROM",
                CommandFragment.IS_SEARCHING_FROM
            )
            intent.putExtra("fromContact", true)
            intent.putExtra("pointOnMap", true)
            intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location)

            // The service runs on its own worker, so this call only queues the lookup and returns
            // at once.
            FetchAddressIntentService.enqueueWork(mFragment.context, intent)
        } catch (e: IOException) {
            Utils.loge(TAG, "Erreur processAddresses : " + e.message)
        }
    }

    /**
     * A failed lookup goes to the receiver of the found addresses as a failure, which hides the
     * progress and shows the message in the field.
     */
    private fun deliverFailure(message: Int) {
        val bundle = Bundle()
        bundle.putString(GeocodingConstants.RESULT_DATA_KEY, mFragment.getString(message))
        // Sends the current value of IS_SEARCHING_FROM, so the failure reaches the field that
        // started the search.
        bundle.putBoolean(GeocodingConstants.RESULT_DATA_KEY_BOOL, CommandFragment.IS_SEARCHING_FROM)
        mFragment.mResultReceiver?.send(GeocodingConstants.FAILURE_RESULT, bundle)
    }

    companion object {

        private const val TAG = "SearchContactAdapter"
        /**
         * Shared by every holder and overwritten by each new one, so a click always runs the
         * listener of the most recently created holder.
         */
        var mListener: ViewHolder.OnItemClick? = null
        /**
         * The list lives in the companion object, so every adapter instance shares it; each new
         * adapter clears it before reading contacts.
         */
        private val mList = ArrayList<PlaceModel>()
        /**
         * Holds the street of the last clicked row until geocoding reads it.
         */
        var strAddress: String? = null

    }

    /**
     * Only a tap on the row layout counts as a click; the favourite button is passed along as the
     * icon view.
     */
    class ViewHolder(itemView: View, listener: OnItemClick?) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var description: TextView = itemView.findViewById(R.id.desc)
        var descriptionMore: TextView = itemView.findViewById(R.id.desc_more)
        var favButton: ImageButton = itemView.findViewById(R.id.fav_button)
        var mLayout: View = itemView.findViewById(R.id.layout_autocomplete)

        init {
            mLayout.setOnClickListener(this)
            // Writes the companion listener, not a per-holder field.
            mListener = listener
        }

        override fun onClick(v: View) {
            // A holder that is being removed or is not yet bound reports NO_POSITION, so such
            // clicks are dropped instead of indexing mList with -1.
            if (mListener != null && bindingAdapterPosition != RecyclerView.NO_POSITION) {
                mListener?.onClick(v, favButton, bindingAdapterPosition)
            }
        }

        interface OnItemClick {
            fun onClick(caller: View, icone: View, position: Int)
        }

    }

    override fun getItemCount(): Int {
        return mList.size

    }

    fun addItem(place: PlaceModel) {
        // ajout en fin de liste
        mList.add(place)
        // Example: with three rows, the new one lands at index 3 and exactly that index is
        // announced.
        notifyItemInserted(mList.size - 1)
    }

}
