/*
 * Lists train stations near the device and reuses the last results when the device has not moved
 * far. On each resume, requestTrain checks the location permission and reads the last known
 * location. needReloadTrain then decides between a new RequestTrain search and updateListWithSave,
 * which shows the saved list. RequestTrain searches by location, stores the search point in
 * preferences, and hands its result through the static instance to updateList. updateList fills
 * the adapter, toggles the progress and empty views, and saves the list as JSON, which
 * getSavedPlaces reads back. The preference keys and the static instance are the state these steps
 * share.
 */
package fr.calnofen.allexi.main.search

import android.annotation.SuppressLint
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
import fr.calnofen.allexi.adapter.SearchTrainAdapter
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.GisRequest
import fr.calnofen.allexi.utils.CoroutinesAsyncTask
import fr.calnofen.allexi.utils.getDouble
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.putDouble
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.lang.reflect.Type

class SearchTrainFragment : Fragment()
{

	/**
	 * Non-null only between onCreateView and onDestroyView; RequestTrain checks it before
	 * updating.
	 */
	private var _binding: FragmentSearchTabBinding? = null
	private var mAdapter: SearchTrainAdapter? = null

	private val binding get() = _binding!!
	/**
	 * Created at first use in requestTrain, from Variables.BASE_ACTIVITY rather than from this
	 * fragment's activity.
	 */
	private val fusedLocationClient: FusedLocationProviderClient by lazy {
		LocationServices.getFusedLocationProviderClient(Variables.BASE_ACTIVITY)
	}
	private var permissionChecked = false

	/**
	 * Exposes the adapter read-only as a plain RecyclerView.Adapter.
	 */
	val adapter: RecyclerView.Adapter<*>? get() = mAdapter

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View
	{
		_binding = FragmentSearchTabBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		binding.nothingTitle.text = getString(R.string.no_train_station_found)
		binding.nothingIcon.setImageResource(R.drawable.ic_directions_train_82dp)
		binding.nothingDesc.text = getString(R.string.train_station_desc)
		binding.title.text = getString(R.string.train_station_title)
		val layoutManager = LinearLayoutManager(Variables.BASE_ACTIVITY)
		layoutManager.orientation = LinearLayoutManager.VERTICAL
		binding.recyclerViewSearch.setLayoutManager(layoutManager)
		mAdapter = SearchTrainAdapter(CommandFragment.getInstance(), this)
		binding.recyclerViewSearch.setAdapter(mAdapter)
		// Registered after the adapter exists, so RequestTrain callbacks reach a fragment with a
		// ready list.
		instance = this
	}

	override fun onResume()
	{
		super.onResume()
		// Passing true re-checks the permission on every resume.
		requestTrain(true)
	}

	/**
	 * Compare la position actuelle avec la précèdente
	 * pour savoir s'il faut relancer la requete
	 *
	 * Condition0 : LatLng précéd. = 0.0
	 * Condition1 : Distance >= DISTANCE_TO_RELOAD
	 * Condition2 : getSavedPlaces() vide ou null
	 */
	private fun needReloadTrain(location: Location?): Boolean
	{
		// A stored 0.0 means no search point has been saved yet.
		val lastLat = BaseActivity.mPreferences.getDouble(Variables.PLACES.TRAIN.LAST_POS_LAT, 0.0)
		val lastLng = BaseActivity.mPreferences.getDouble(Variables.PLACES.TRAIN.LAST_POS_LNG, 0.0)

		// Without a location, the method never requests a reload.
		return if (location == null)
		{
			Utils.loge(TAG, "needReloadTrain : location = null, liste non rechargée")
			false
		}
		else
		{
			Utils.logd(
				TAG,
				"needReloadTrain : lastLat = $lastLat - lastLng = $lastLng" +
						" || currentLat = ${location.latitude} - currentLng = ${location.longitude}"
			)

			val listSaved = getSavedPlaces()

			// For example, with no stored point (lastLat 0.0), a reload is requested. With a
			// stored point whose distance from here is below DISTANCE_TO_RELOAD and a non-empty
			// saved list, it returns false.
			val reload = (lastLat == 0.0 || lastLng == 0.0 ||
					MapUtils.getDistanceFromLatLonInKm(
						lastLat, lastLng, location.latitude, location.longitude
					) >= Variables.PLACES.TRAIN.DISTANCE_TO_RELOAD) ||
					listSaved.isNullOrEmpty()

			Utils.logw(TAG, "needReloadTrain : $reload")
			reload
		}
	}

	/**
	 * With true and no permission, it returns at once and the list is left unchanged. With false,
	 * the permission check is skipped.
	 */
	fun requestTrain(checkPermission: Boolean)
	{
		// La permission est vérifiée à chaque demande
		if (checkPermission)
		{
			permissionChecked = true
			if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) return
		}
		fusedLocationClient.lastLocation.addOnSuccessListener {
			// Without a location, the saved list is shown, but only if nothing is displayed yet.
			if (it == null) {
				Utils.logw(TAG, "location = null")
				updateListWithSave()
			}
			else
			{
				when
				{
					// A new task object is created for each search and given the current location.
					needReloadTrain(it) -> RequestTrain().execute(it)
					else -> updateListWithSave()
				}
			}
		}
	}

	/**
	 * Sauvegarde les résultats de la recherche pour les réutiliser si besoin
	 */
	private fun savePlaces(places: ArrayList<PlaceModel>?)
	{
		// Gson turns a null list into the text "null", which getSavedPlaces reads back as null.
		val json = Gson().toJson(places)
		Utils.logw(TAG, "Sauvegarde des résultats de recherche gares")
		BaseActivity.mPreferences.edit().putString(Variables.PLACES.TRAIN.LAST_SEARCH_RESULTS, json).apply()
	}

	/**
	 * Récupère les résultats précèdements sauvegardés
	 */
	private fun getSavedPlaces(): ArrayList<PlaceModel>?
	{
		BaseActivity.mPreferences.run {
			// A missing key yields null JSON, and Gson then returns a null list.
			val json = getString(Variables.PLACES.TRAIN.LAST_SEARCH_RESULTS, null)
			// The anonymous TypeToken subclass keeps the generic list type, so Gson builds
			// PlaceModel elements.
			val type: Type = object : TypeToken<ArrayList<PlaceModel?>?>()
			{}.type

			val list = Gson().fromJson<ArrayList<PlaceModel>>(json, type)
			Utils.logd(TAG, "getSavedPlaces - Liste des gares sauvegardés : $list")
			return list
		}
	}

	fun updateList(places: ArrayList<PlaceModel>?)
	{
		Utils.logd(TAG, "updateList - new places : $places")
		// Non-empty results replace both the display and the saved copy. Empty or null results
		// show the placeholder and keep the previous saved copy.
		mAdapter?.clearData()
		binding.progressRecycler.visibility = View.GONE
		if (!places.isNullOrEmpty())
		{
			binding.nothingLayout.visibility = View.INVISIBLE
			mAdapter?.addItems(places)
			savePlaces(places)
		}
		else
		{
			binding.nothingLayout.visibility = View.VISIBLE
		}
	}

	private fun updateListWithSave()
	{
		// This runs only when the adapter exists and is empty, so results already on screen are
		// not replaced. A null adapter goes to the else branch.
		if (mAdapter?.itemCount == 0)
		{
			Utils.logw(
				TAG, "updateListWithSave() : Affichage vide, les gares sont chargé depuis la sauvegarde"
			)
			val list = getSavedPlaces()
			mAdapter?.clearData()
			binding.progressRecycler.visibility = View.GONE
			if (!list.isNullOrEmpty())
			{
				binding.nothingLayout.visibility = View.INVISIBLE
				mAdapter?.addItems(list)
			}
			else
			{
				binding.nothingLayout.visibility = View.VISIBLE
			}
		}
		else
		{
			Utils.logw(TAG, "updateListWithSave() : L'affichage n'est pas vide, aucune action")
		}
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
		_binding = null
	}

	/**
	 * Recherche les gares autour de la position donnée et mémorise cette position
	 */
	class RequestTrain : CoroutinesAsyncTask<Location, Void, ArrayList<PlaceModel>?>("RequestTrain")
	{
		/**
		 * Returns the nearbySearch result, which may be null or empty. The search point is stored
		 * only alongside non-empty results.
		 */
		override fun doInBackground(vararg params: Location): ArrayList<PlaceModel>?
		{
			var list: ArrayList<PlaceModel>? = null

			val location = params[0]

			location?.run {
				// The search uses the train radius, the place type and the keyword from
				// Variables.SPE settings.
				list = GisRequest.nearbySearch(
					location.latitude,
					location.longitude,
					Variables.PLACES.TRAIN.RADIUS,
					Variables.PLACES.TRAIN.TYPE,
					Variables.SPE.settings.keyword_train_station
				)
				// The position is saved only when the request returns results, matching the saved
				// list. The next distance check therefore measures from that search point.
				if (!list.isNullOrEmpty())
					BaseActivity.mPreferences.edit()
						.putDouble(Variables.PLACES.TRAIN.LAST_POS_LAT, location.latitude)
						.putDouble(Variables.PLACES.TRAIN.LAST_POS_LNG, location.longitude).apply()
				return@run
			} ?: Utils.logw(TAG, "La recherche de gares est annulée, aucune localisation trouvée")

			return list
		}

		override fun onPreExecute()
		{
			// Shows the spinner and hides the placeholder on the registered fragment; with no
			// registered fragment, nothing changes.
			instance?.run {
				binding.nothingLayout.visibility = View.INVISIBLE
				binding.progressRecycler.visibility = View.VISIBLE
			}
		}

		override fun onPostExecute(result: ArrayList<PlaceModel>?)
		{
			// If the view was destroyed during the search, the result is dropped and not saved.
			instance?.takeIf { it._binding != null }?.updateList(result)
		}
	}

	companion object
	{

		private const val TAG = "SearchTrainFragment"

		@SuppressLint("StaticFieldLeak")
		private var instance: SearchTrainFragment? = null

		// Creates an unattached fragment only when none has registered; onViewCreated later takes
		// over the slot.
		fun getInstance(): SearchTrainFragment
		{
			if (instance == null)
			{
				instance = SearchTrainFragment()
			}
			return instance!!
		}
	}
}
