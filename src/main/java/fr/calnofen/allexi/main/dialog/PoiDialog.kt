/*
 * Shows a dialog that cannot be cancelled and lists places near currentPlace, then reports the
 * user's choice through morePrecision.onFinish. onViewCreated fills the current-place row and
 * starts RequestPoi. RequestPoi's nearbySearch result goes to updatePlaces, and then it starts
 * getPoi, whose response also goes through updatePlaces, so the adapter gathers both lists.
 * Picking a listed place resolves its address and closes the dialog with that model. Any other
 * dismissal reports null. hasSelectedChoice is the shared flag that decides which of these two
 * results is sent.
 */
package fr.calnofen.allexi.main.dialog

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.PlacesAroundAdapter
import fr.calnofen.allexi.components.MorePrecisionDialog
import fr.calnofen.allexi.main.ListenerAddFromPos
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.PoiRequest
import fr.calnofen.allexi.utils.CoroutinesAsyncTask
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.PlacesService
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.util.ArrayList

import org.json.JSONArray

class PoiDialog(private val currentPlace: PlaceModel, private val morePrecision: MorePrecisionDialog.MorePrecisionInterface) : DialogFragment() {
    /**
     * Becomes true only after an address is resolved, and the dismiss listener reads it so the
     * caller gets one result: the chosen model rather than null.
     */
    private var hasSelectedChoice: Boolean = false
    private var mAdapter: PlacesAroundAdapter? = null
    private var mDescSelectPoi: TextView? = null
    private var mProgress: ProgressBar? = null

    /**
     * Utils.getAddressFromPlace hands the resolved model here. The flag must be set before
     * dismiss(), or the dismiss listener would also report null.
     */
    private val listenerAddFromPos = ListenerAddFromPos { model ->
        morePrecision.onFinish(model, null)
        this.hasSelectedChoice = true
        this.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_poi, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches are blocked, so the user closes the dialog through this
        // fragment's dismiss() calls: the current-place row or a picked place.
        this.dialog?.setCancelable(false)
        this.dialog?.setCanceledOnTouchOutside(false)
        // A dismissal without a selection, including a tap on the current-place row, reports null
        // to the caller.
        this.dialog?.setOnDismissListener { dialog ->
            if (!hasSelectedChoice)
                morePrecision.onFinish(null, null)
        }

        mProgress = view.findViewById(R.id.progress)
        mDescSelectPoi = view.findViewById(R.id.desc_select_poi)

        val rowPlace = view.findViewById<View>(R.id.current_place)
        val desc = rowPlace.findViewById<TextView>(R.id.desc)
        val descMore = rowPlace.findViewById<TextView>(R.id.desc_more)
        val distance = rowPlace.findViewById<TextView>(R.id.distance)
        // This row shows the reference point itself, so it has no distance to display.
        distance.visibility = View.GONE
        desc.text = PlaceUtils.getPlaceDesc(currentPlace)
        descMore.text = PlaceUtils.getPlaceDescMore(currentPlace)
        rowPlace.setOnClickListener { this.dismiss() }
        val placesView = view.findViewById<RecyclerView>(R.id.places)
        val lm = LinearLayoutManager(context)
        lm.orientation = RecyclerView.VERTICAL
        placesView.layoutManager = lm

        // The adapter's click callback ignores a null place. A non-null place is passed on for
        // address lookup, which ends in listenerAddFromPos.
        val mpi = object : MorePrecisionDialog.MorePrecisionInterface {
            override fun onFinish(place: PlaceModel?, number: String?) {
                if (place != null) {
                    Utils.getAddressFromPlace(context, place, listenerAddFromPos)
                }
            }
        }

        mAdapter = PlacesAroundAdapter(requireContext(), mpi, R.layout.row_places_around)
        placesView.adapter = mAdapter

        // RequestPoi reads only the latitude and longitude from this Location.
        val location = Location("")
        location.longitude = currentPlace.longitude
        location.latitude = currentPlace.latitude
        RequestPoi(this).execute(location)
        mAdapter?.clearData()
    }

    /**
     * Each place's distance is computed from currentPlace. For example, a place about 250 m away
     * gets distance 250.0. Then all places are added and sorted.
     */
    fun updatePlaces(places: ArrayList<PlaceModel>?) {
        if (places != null && places.isNotEmpty()) {
            mDescSelectPoi?.visibility = View.VISIBLE
            for (place in places) {
                // distanceBetween writes the distance in meters to results[0]. If it throws, the
                // array stays zeroed and the place gets distance 0.0.
                val results = FloatArray(2)
                try {
                    Location.distanceBetween(
                        currentPlace.latitude,
                        currentPlace.longitude,
                        place.latitude,
                        place.longitude,
                        results
                    )
                } catch (iae: IllegalArgumentException) {
                    Utils.loge(TAG, "Impossible de calculer la distance entre les 2 coordonnées")
                }
                place.distance = results[0].toDouble()
            }
            // addItems appends, so places from both requests end up in one list, which sort() then
            // reorders.
            mAdapter?.addItems(places)
            mAdapter?.sort()
        }

        // The header is hidden only when the adapter exists and holds no items, for example when
        // both requests return nothing.
        mDescSelectPoi?.visibility = if (mAdapter != null && mAdapter!!.itemCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * Each JSON object must carry numeric lat and lng, because getDouble throws when they are
     * missing. The other fields use optString and tolerate absence.
     */
    private fun getPoi() {
        PoiRequest.getPoi(this.currentPlace, object : JSONArrayRequestListener {
            override fun onResponse(response: JSONArray?) {
                // This is the last request, so the progress bar is hidden on both success and
                // error.
                mProgress?.visibility = View.GONE

                val poi = ArrayList<PlaceModel>()
                // A null response skips updatePlaces, so the header keeps the visibility set by
                // the first update.
                if (response == null) {
                    Utils.loge(TAG, "Aucun POI à proximité")
                    return
                }
                val itemCount = response.length()
                for (i in 0 until itemCount) {
                    val poiJson = response.getJSONObject(i)
                    val place = PlaceModel()
                    place.name = poiJson.optString("name")
                    place.street = poiJson.optString("vicinity")
                    place.city = poiJson.optString("city")
                    place.longitude = poiJson.getDouble("lng")
                    place.latitude = poiJson.getDouble("lat")
                    place.isPOI = true
                    Utils.logw(TAG, "Poi : $place")
                    poi.add(place)
                }
                updatePlaces(poi)
            }

            override fun onError(anError: ANError) {
                mProgress?.visibility = View.GONE

                Utils.loge(TAG, "Impossible de récupérer les POI à proximité")
            }
        })
    }

    /**
     * Reads only the first Location parameter and returns null when it is null; updatePlaces
     * treats null as no places. onPostExecute starts getPoi only after the first list is shown.
     */
    class RequestPoi(private var poiDialog: PoiDialog?) : CoroutinesAsyncTask<Location, Void, ArrayList<PlaceModel>>(TAG) {
        override fun doInBackground(vararg params: Location?): ArrayList<PlaceModel>? {
            val location = params[0]
            if (location != null) {
                return PlacesService.nearbySearch(location.latitude, location.longitude, Variables.POI.RADIUS, null, null)
            }
            return null
        }

        override fun onPostExecute(result: ArrayList<PlaceModel>?) {
            poiDialog?.updatePlaces(result)
            poiDialog?.getPoi()
        }
    }

    companion object {
        private const val TAG = "PoiDialog"
    }
}
