/*
 * Shows airports near the device in a list, and searches again only when needed, otherwise reusing
 * the last results kept in shared preferences. Each resume checks location permission, reads the
 * last known location and asks needReloadAirports whether a new search is due. A search runs in
 * RequestAirport off the main thread and hands its result to updateList, which fills the adapter
 * and saves the list; the path without a search goes to updateListWithSave instead. The
 * companion's instance field is how the background task finds the fragment whose view was created
 * last.
 */
package fr.calnofen.allexi.main.search

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welremex.tessa.demo.databinding.FragmentSearchTabBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.SearchAirportAdapter
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.GisRequest
import fr.calnofen.allexi.utils.CoroutinesAsyncTask
import fr.calnofen.allexi.utils.getDouble
import fr.calnofen.allexi.utils.putDouble
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class SearchAirportFragment : Fragment() {
    /**
     * Built on first use, so the client is created from the activity held in Variables only when a
     * location is first requested.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(Variables.BASE_ACTIVITY)
    }
    private var _binding: FragmentSearchTabBinding? = null
    /**
     * Non-null view binding; reading it after onDestroyView and before the next onCreateView
     * throws, which is why the callbacks below test _binding first.
     */
    private val binding get() = _binding!!
    private var mAdapter: SearchAirportAdapter? = null
    private var permissionChecked = false

    /**
     * Exposes the adapter under its base type; it stays null until onViewCreated has run.
     */
    val adapter: RecyclerView.Adapter<*>?
        get() = mAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchTabBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.nothingTitle.text = getString(R.string.no_airport_found)
        binding.nothingIcon.setImageResource(R.drawable.ic_local_airport_82dp)
        binding.nothingDesc.text = getString(R.string.no_airport_found_desc)
        binding.title.text = getString(R.string.airport_title)
        val llm = LinearLayoutManager(Variables.BASE_ACTIVITY)
        llm.orientation = RecyclerView.VERTICAL
        binding.recyclerViewSearch.layoutManager = llm
        mAdapter = SearchAirportAdapter(CommandFragment.instance, this)
        binding.recyclerViewSearch.adapter = mAdapter
        // Recording this fragment lets the static RequestAirport task reach the live view when its
        // result arrives.
        instance = this
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen re-checks permission and may refresh the list.
        requestAirport(true)
    }

    fun requestAirport(checkPermission : Boolean) {
        // The permission check runs on every call with checkPermission true; other calls go
        // straight to the last known location.
        if (checkPermission) {
            permissionChecked = true
            if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) {
                return
            }
        }

        // The location arrives asynchronously, so the callback stops if the view was destroyed in
        // the meantime. A null location, which the provider gives when it has no known fix, falls
        // back to the saved list.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (_binding == null) return@addOnSuccessListener
            if (location != null) {
                if (needReloadAirports(location)) {
                    RequestAirport().execute(location)
                } else {
                    updateListWithSave()
                }
            } else {
                Utils.logw(TAG, "location = null, les aéroports ne sont pas rechargé")
                updateListWithSave()
            }
        }
    }

    /**
     * Stores the list as one JSON string. Only updateList calls this, and only with a non-empty
     * list, so an empty search never overwrites the saved results.
     */
    private fun savePlaces(result: ArrayList<PlaceModel>?) {
        val gson = Gson()
        val json: String = gson.toJson(result)
        Utils.logw(TAG, "Sauvegarde des résultats de recherche aéroports")
        BaseActivity.mPreferences.edit().putString(Variables.PLACES.AEROPORT.LAST_SEARCH_RESULTS, json).apply()
    }

    private fun getSavedPlaces(): ArrayList<PlaceModel>? {
        val json = BaseActivity.mPreferences.getString(Variables.PLACES.AEROPORT.LAST_SEARCH_RESULTS, null)
        val type = object : TypeToken<ArrayList<PlaceModel>?>() {}.type
        // With nothing saved, json is null and Gson returns null, so callers treat null like an
        // empty list.
        val places = Gson().fromJson(json, type) as ArrayList<PlaceModel>?
        Utils.logd(TAG, "getSavedPlaces - Liste des aéroports sauvegardés : $places")
        return places
    }

    // Reload when no previous position is stored, the user moved far enough, or nothing was saved
    private fun needReloadAirports(location: Location?) : Boolean {
        // 0.0 is the default when no position was stored, so a coordinate equal to 0.0 below means
        // no earlier search.
        val lastLat = BaseActivity.mPreferences.getDouble(Variables.PLACES.AEROPORT.LAST_POS_LAT, 0.0)
        val lastLng = BaseActivity.mPreferences.getDouble(Variables.PLACES.AEROPORT.LAST_POS_LNG, 0.0)
        if (location == null) {
            Utils.loge(TAG, "needReloadAirports : location = null, liste non rechargée")
            return false
        }

        Utils.logd(TAG, "needReloadAirports : lastLat = $lastLat - lastLng = $lastLng || currentLat = ${location.latitude} - currentLng = ${location.longitude}")
        val savedAirports = getSavedPlaces()

        // Example: a stored 0.0/0.0 reloads at once. With a stored position, a distance under
        // DISTANCE_TO_RELOAD and a non-empty saved list, the result is false and the saved list is
        // shown.
        val needReload = lastLat == 0.0 || lastLng == 0.0 || MapUtils.getDistanceFromLatLonInKm(
            lastLat,
            lastLng,
            location.latitude,
            location.longitude
            ) >= Variables.PLACES.AEROPORT.DISTANCE_TO_RELOAD || (savedAirports == null || savedAirports.isEmpty())
        Utils.logw(TAG, "needReloadAirports : $needReload")
        return needReload
    }

    /**
     * Nested rather than inner, so it holds no fragment reference and reaches the UI only through
     * the companion's instance.
     */
    class RequestAirport : CoroutinesAsyncTask<Location, Void, ArrayList<PlaceModel>?>("RequestAirport") {
        override fun doInBackground(vararg params: Location?): ArrayList<PlaceModel>? {
            // The task expects one location in params[0]; a null one yields null, which updateList
            // shows as the empty state.
            return if (params[0] != null) {
                Utils.logw(TAG, "Recherche d'aéroports\nLocalisation = latitude : ${params[0]?.latitude} - longitude : ${params[0]?.longitude}")

                val radius = Variables.PLACES.AEROPORT.RADIUS
                val type = Variables.PLACES.AEROPORT.TYPE
                val keyword = Variables.SPE.settings.keyword_airport
                val airports = GisRequest.nearbySearch(params[0]!!.latitude, params[0]!!.longitude, radius, type, keyword)
                // The position is stored only when the search returns results, matching the saved
                // list, because updateList saves only non-empty lists.
                if (!airports.isNullOrEmpty())
                    BaseActivity.mPreferences.edit().putDouble(Variables.PLACES.AEROPORT.LAST_POS_LAT, params[0]!!.latitude).putDouble(Variables.PLACES.AEROPORT.LAST_POS_LNG, params[0]!!.longitude).apply()

                airports
            } else {
                Utils.logw(TAG, "La recherche d'aéroport est annulée, aucune localisation trouvée")
                null
            }

        }

        override fun onPreExecute() {
            // Runs before the background work, on the fragment currently held in instance.
            instance?.binding?.nothingLayout?.visibility = View.INVISIBLE
            instance?.binding?.progressRecycler?.visibility = View.VISIBLE
        }

        override fun onPostExecute(result: ArrayList<PlaceModel>?) {
            // Skips the update when no fragment is held or its view is gone, so a late result does
            // not touch a destroyed view.
            instance?.takeIf { it._binding != null }?.updateList(result)
        }

    }

    fun updateList(places: ArrayList<PlaceModel>?) {
        Utils.logd(TAG, "updateList - new places : $places")
        // Clearing first makes a new result replace the shown rows instead of adding to them; the
        // progress bar is hidden in both branches.
        mAdapter?.clearData()
        binding.progressRecycler.visibility = View.GONE
        if (places == null || places.isEmpty()) {
            binding.nothingLayout.visibility = View.VISIBLE
        } else {
            binding.nothingLayout.visibility = View.INVISIBLE
            mAdapter?.addItems(places)
            savePlaces(places)
        }
    }

    private fun updateListWithSave() {
        // Fills the list only when it is empty: rows already shown, for example from an earlier
        // search in this view, are kept unchanged.
        if (mAdapter?.itemCount == 0) {
            Utils.logw(TAG, "updateListWithSave() : Affichage vide, les aéroports sont chargé depuis la sauvegarde")
            val result = getSavedPlaces()
            mAdapter?.clearData()
            binding.progressRecycler.visibility = View.GONE
            if (result == null || result.isEmpty()) {
                binding.nothingLayout.visibility = View.VISIBLE
            } else {
                binding.nothingLayout.visibility = View.INVISIBLE
                mAdapter?.addItems(result)
            }
        } else {
            Utils.logw(TAG, "updateListWithSave() : L'affichage n'est pas vide, aucune action")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment object
        // lives on.
        _binding = null
    }

    companion object {
        private const val TAG = "SearchAirportFragment"
        private var instance: SearchAirportFragment? = null

        /**
         * Creates a fragment only when none is recorded; onViewCreated later replaces instance
         * with whichever fragment gets a view.
         */
        fun getInstance(): SearchAirportFragment {
            if (instance == null) instance = SearchAirportFragment()
            return instance!!
        }
    }
}
