/*
 * Shows a vertical list of places with a "no result" placeholder, and on each resume reads the
 * device's last known location to narrow the list adapter's search bounds around it. onViewCreated
 * wires the views and the PlaceArrayAdapter and registers the fragment as the shared static
 * instance. onResume then calls checkIfValidBounds, which needs both fine and coarse location
 * permission. When the position differs from the global Variables.LOCATION, it stores the new
 * position in Variables and in preferences and passes new bounds to the adapter. The companion
 * object offers a main-thread Handler for posting work and a shared instance.
 */
package fr.calnofen.allexi.main.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.welremex.tessa.demo.databinding.FragmentSearchTabBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.PlaceArrayAdapter
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.utils.putDouble
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

/**
 * A fragment to search for places around the current geo-position
 */
class SearchFragment : Fragment()
{

	/**
	 * Non-null only between onCreateView and onDestroyView; the binding getter below throws
	 * outside that window.
	 */
	private var _binding: FragmentSearchTabBinding? = null
	/**
	 * Public handles to the progress and empty-state views; they stay null until onViewCreated
	 * assigns them.
	 */
	var mProgress: View? = null
	var mLayout: View? = null

	private val binding get() = _binding!!

	/**
	 * Readable from outside but assigned only here; null until onViewCreated builds it.
	 */
	var adapter: PlaceArrayAdapter? = null
		private set

	/**
	 * Initialised in onViewCreated, which runs before onResume, so checkIfValidBounds can use it.
	 */
	private lateinit var fusedLocationClient: FusedLocationProviderClient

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

		// Replaces any instance made by getInstance, so later getInstance calls return the
		// fragment that owns a view.
		instance = this

		fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

		mProgress = binding.progressRecycler
		mLayout = binding.nothingLayout

		binding.nothingTitle.text = getString(R.string.no_result_found)
		binding.nothingIcon.setImageResource(R.drawable.ic_search_82dp)
		binding.nothingDesc.text = ""
		binding.title.text = getString(R.string.my_results)

		val layoutManager = LinearLayoutManager(Variables.BASE_ACTIVITY)
		layoutManager.orientation = LinearLayoutManager.VERTICAL
		binding.recyclerViewSearch.setLayoutManager(layoutManager)
		// The adapter receives the shared CommandFragment and this fragment.
		adapter = PlaceArrayAdapter(
			CommandFragment.getInstance(),
			this@SearchFragment
		)
		binding.recyclerViewSearch.setAdapter(adapter)
	}

	/**
	 * Récupère la dernière position connue et met à jour les bounds de l'adapter
	 */
	private fun checkIfValidBounds()
	{
		Utils.logd(TAG, "checkIfValidBounds")
		// Both permissions must be granted; if either is missing, the last location is never
		// queried and only a toast appears.
		if (ActivityCompat.checkSelfPermission(
				requireContext(),
				Manifest.permission.ACCESS_FINE_LOCATION
			) == PackageManager.PERMISSION_GRANTED
			&& ActivityCompat.checkSelfPermission(
				requireContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION
			) == PackageManager.PERMISSION_GRANTED
		)
		{
			// The listener runs later and only on success; the location it gets is null when none
			// is known.
			fusedLocationClient.lastLocation.addOnSuccessListener {
				if (it != null)
				{
					// Globals, preferences and bounds change only when the new location is not
					// equal to the stored one.
					if (it != Variables.LOCATION)
					{
						Variables.LOCATION = it
						// Mise à jour de la position
						BaseActivity.mPreferences.edit().putDouble(Variables.MY_LOCATION.LAST_POS_LAT, it.latitude)
							.putDouble(Variables.MY_LOCATION.LAST_POS_LNG, it.longitude).apply()

						// Bounds are built around the new point, with 10000.0 passed as the extent
						// argument of toBounds.
						val bounds = PlaceUtils.toBounds(LatLng(it.latitude, it.longitude), 10000.0)

						// Update bounds dans l'adapter
						adapter?.setBounds(bounds!!)
					}
				}
			}
		}
		else
		{
			Toast.makeText(context, getString(R.string.need_allow_location), Toast.LENGTH_LONG)
				.show()
		}
	}

	override fun onResume()
	{
		super.onResume()
		// The location is read again each time the fragment comes back to the foreground.
		checkIfValidBounds()
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
		// Drops the binding so the fragment holds no destroyed views.
		_binding = null
	}

	companion object
	{

		private const val TAG = "SearchFragment"

		@SuppressLint("StaticFieldLeak")
		private var instance: SearchFragment? = null
		// The Handler is bound to the main looper, so runOnUI queues the runnable for a later
		// main-thread turn, even when it is called from the main thread.
		var UIHandler = Handler(Looper.getMainLooper())

		fun runOnUI(runnable: Runnable)
		{
			UIHandler.post(runnable)
		}

		fun getInstance(): SearchFragment
		{
			// If no fragment has registered yet, this creates an unattached one; its onViewCreated
			// later replaces it with itself.
			if (instance == null) instance = SearchFragment()
			return instance!!
		}
	}

}
