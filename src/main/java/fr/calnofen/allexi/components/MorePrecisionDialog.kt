/*
 * Shows a dialog where the user refines a departure point, either by typing a street number or by
 * picking one of the places found around the given coordinates. The init block inflates the
 * layout, wires both choices to the caller's MorePrecisionInterface and starts RequestTask.
 * RequestTask sorts its result by distance and hands it to the list adapter. Each choice reports
 * through onFinish, and dismissing without a choice reports two nulls.
 */
package fr.calnofen.allexi.components

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.PlacesAroundAdapter
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.CoroutinesAsyncTask
import fr.calnofen.allexi.utils.PlacesService

class MorePrecisionDialog(fragment: CommandFragment, private val latitude: Double, private val longitude: Double, private val mMorePrecision: MorePrecisionInterface) {

    private val mDialog: AlertDialog

    private val mProgress: ProgressBar

    private val mAdapter: PlacesAroundAdapter

    /**
     * Both choice handlers set this before dismissing, so the dismiss listener does not report a
     * second, empty result.
     */
    private var hasSelectedChoice = false

    private val layoutChoicePicto: LinearLayout
    private val proximityTxt: TextView

    init {
        val context = fragment.context
        // The fragment must be attached, since a null context fails here.
        val factory = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val v = factory.inflate(R.layout.dialog_more_precision, null)

        val contextThemeWrapper = ContextThemeWrapper(context, R.style.AlertDialogMaterialTheme)

        // Build the dialog
        mDialog = MaterialAlertDialogBuilder(contextThemeWrapper)
                .setView(v)
                .create()
        // A dismissal with no choice made ends with onFinish(null, null), telling the caller that
        // no refinement was made.
        mDialog.setOnDismissListener {
            if (!this@MorePrecisionDialog.hasSelectedChoice) {
                mMorePrecision.onFinish(null, null)
            }
        }

        mProgress = v.findViewById(R.id.progress)

        layoutChoicePicto = v.findViewById(R.id.layout_choice_picto)
        proximityTxt = v.findViewById(R.id.proximity_txt)


        // Text complementaire de precision
        val mStreetNumber = v.findViewById<EditText>(R.id.street_number)

        val mAdd = v.findViewById<View>(R.id.add)
        mAdd.setOnClickListener {
            // Reports only the typed text, which may be empty, and no place.
            mMorePrecision.onFinish(null, mStreetNumber.text.toString())
            hasSelectedChoice = true
            mDialog.dismiss()
        }

        // Places around
        val mPlacesAround = v.findViewById<RecyclerView>(R.id.places)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mPlacesAround.layoutManager = linearLayoutManager
        // Wraps the adapter's callback so a picked place is forwarded without a number and the
        // dialog closes.
        mAdapter = PlacesAroundAdapter(context, object : MorePrecisionInterface {
            override fun onFinish(model: PlaceModel?, number: String?) {
                mMorePrecision.onFinish(model, null)
                hasSelectedChoice = true
                mDialog.dismiss()
            }
        }, R.layout.row_places_around)
        mPlacesAround.adapter = mAdapter
        RequestTask().execute()
        mAdapter.clearData()
    }

    fun show() {
        mDialog.show()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class RequestTask : CoroutinesAsyncTask<Void, Void, ArrayList<PlaceModel>>("MorePrecision") {

        override fun doInBackground(vararg params: Void): ArrayList<PlaceModel>? {
            // The result may be null; onPostExecute treats null and empty the same way.
            return PlacesService.nearbySearch(latitude, longitude, 100, null, null)
        }

        override fun onPostExecute(data: ArrayList<PlaceModel>?) {
            mProgress.visibility = View.GONE

            // With no results, the pictogram row and proximity text are hidden and only the
            // progress bar is removed.
            if (data != null && data.size > 0) {

                layoutChoicePicto.visibility = View.VISIBLE
                proximityTxt.visibility = View.VISIBLE

                for (placeModel in data) {
                    // results[0] receives the straight-line distance in meters. If the coordinates
                    // are rejected the array keeps 0, so that place sorts first.
                    val results = FloatArray(2)
                    try {
                        Location.distanceBetween(latitude, longitude, placeModel.latitude, placeModel.longitude, results)
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }

                    placeModel.distance = results[0].toDouble()
                }

                // Sorts ascending, nearest first. The loop above sets distance on every item, and
                // the non-null assertions depend on that.
                data.sortWith(Comparator { a, b -> a.distance!!.compareTo(b.distance!!) })

                mAdapter.addItems(data)

            } else {
                layoutChoicePicto.visibility = View.GONE
                proximityTxt.visibility = View.GONE
            }
        }
    }

    /**
     * model is null for a typed number or a dismissal, and number is null whenever a place is
     * chosen.
     */
    interface MorePrecisionInterface {
        fun onFinish(model: PlaceModel?, number: String?)
    }
}
