package fr.calnofen.allexi.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Taxi
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private var mMap: GoogleMap? = null
    private var mSlidingUpPanelAnchored: Boolean = false
    private var mToolbar: Toolbar? = null
    private var mSearchbar: Searchbar? = null
    private var mLibelle: TextView? = null
    private var mDestinationView : View? = null
    private var mTaxiFound : Boolean = false
    private var mTaxiMarker : Taxi? = null
    private var mOrderingState : Int = -1

    companion object {
        /**
         * Shared by every instance because it lives in the companion object. Phase 0 centres on
         * the given place; any other phase frames the markers.
         */
        private var PANEL_CURRENT_PHASE: Int = 0
        /**
         * These markers are static, so they outlive any single fragment and are read by
         * newCameraCenter in every instance.
         */
        var mStartMarker: Marker? = null
        var mEndMarker: Marker? = null

        private fun animateToolbarTitle(mFragment: CommandFragment) {
            mFragment.mToolbar?.setTitle(mFragment.getString(R.string.toolbar_action3))

            // The title first jumps 16dp up with no duration. The end action then slides it back
            // to 0 and fades it in, so it appears to drop into place.
            mFragment.mToolbar?.title?.animate()!!.y(Utils.convertDpToPixel(-16, Variables.BASE_ACTIVITY)
                .toFloat())
                .setDuration(0).setStartDelay(0).withEndAction {
                    mFragment.mToolbar?.title?.animate()!!.setStartDelay(150).alpha(1f).y(
                        0f
                    ).setDuration(300).setInterpolator(
                        BaseActivity.interpolatorOut
                    ).start()
                    // Only one label is shown: libelle_found slides to 0dp when a taxi is found,
                    // otherwise mLibelle slides to 25dp.
                    if (mFragment.mTaxiFound) {
                        mFragment.requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found)
                            ?.visibility = View.VISIBLE
                        mFragment.requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found)
                            ?.animate()!!.y(Utils.convertDpToPixel(0, Variables.BASE_ACTIVITY)
                            .toFloat()).setDuration(300).setInterpolator(
                                BaseActivity.interpolatorIn
                            ).start()
                    } else {
                        mFragment.mLibelle?.visibility = View.VISIBLE
                        mFragment.mLibelle!!.animate()!!.y(Utils.convertDpToPixel(25, Variables.BASE_ACTIVITY)
                            .toFloat()).setDuration(300)
                            .setInterpolator(
                                BaseActivity.interpolatorIn
                            ).start()
                    }
                }.start()
        }
    }

    private fun newCameraCenter(isFrom: Boolean = false, placeModel: PlaceModel? = null) {
        Utils.logw("CommandFragment", "newCameraCenter - isFrom = $isFrom - placeModel = $placeModel")

        var cameraUpdate: CameraUpdate? = null

        // In phase 0 the camera only moves when the place has coordinates. Otherwise cameraUpdate
        // stays null and nothing animates.
        if (PANEL_CURRENT_PHASE == 0) {
            if (placeModel?.latLng != null)
                cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(
                    placeModel.latLng
                ).zoom(14f).build())
        } else {
            // When the panel is anchored, 42% of the screen height is reserved as bottom padding.
            val translatedMapViewHeight = Utils.screenSize(
                Variables.BASE_ACTIVITY
            ).y.toDouble() * 0.42
            // With no start marker the camera and padding are left unchanged.
            if (mStartMarker == null) return
            if (mEndMarker == null && mTaxiMarker == null) {
                if (mSlidingUpPanelAnchored) {
                    setMapPadding(0, 140, 0, translatedMapViewHeight.toInt())
                    cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(
                        mStartMarker!!.position
                    ).zoom(14f).build())
                } else {
                    cameraUpdate =
                        CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(
                            mStartMarker!!.position
                        ).zoom(14f).build())
                    // Top padding is 140 with both searchbar and destination visible, 82 with the
                    // searchbar only, and 80 otherwise. Bottom padding is the collapsed panel
                    // height.
                    if(mSearchbar != null && mSearchbar!!.isVisible && mDestinationView != null && mDestinationView!!.visibility==View.VISIBLE)
                        setMapPadding(0, 140, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else if(mSearchbar != null && mSearchbar!!.isVisible)
                        setMapPadding(0, 82, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else
                        setMapPadding(0, 80, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                }
            } else {
                val position: LatLngBounds.Builder = LatLngBounds.Builder()
                // State 5 hides the start marker and leaves it out of the bounds; state 4 does the
                // same for the end marker.
                if (mOrderingState != 5) {
                    if (mStartMarker?.alpha != 1f) mStartMarker?.alpha = 1f
                    position.include(mStartMarker!!.position)
                } else if(mStartMarker?.alpha != 0f) mStartMarker?.alpha = 0f
                if (mEndMarker != null && mOrderingState != 4) {
                    if(mEndMarker!!.alpha != 1f) mEndMarker!!.alpha = 1f
                    position.include(mEndMarker!!.position)
                } else if (mEndMarker?.alpha != 0f) mEndMarker?.alpha = 0f
                if (mTaxiMarker != null) {
                    val latitude = mTaxiMarker!!.latitude
                    val longitude = mTaxiMarker!!.longitude
                    // A taxi without both coordinates is left out of the bounds.
                    if (latitude != null && longitude != null) {
                        position.include(LatLng(latitude, longitude))
                    }
                }

                // build() throws IllegalStateException unless at least one point was included
                // above.
                val location: LatLngBounds = position.build()

                if (mSlidingUpPanelAnchored) {
                    // Padding is set before animateCamera runs at the end, so the bounds fit
                    // inside the padded area plus a 50dp margin.
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(location, dp2px(50.0))
                    setMapPadding(0, 140, 0, translatedMapViewHeight.toInt())
                } else {
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(location, dp2px(50.0))
                    if(mSearchbar != null && mSearchbar!!.isVisible && mDestinationView != null && mDestinationView!!.visibility==View.VISIBLE)
                        setMapPadding(0, 140, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else if(mSearchbar != null && mSearchbar!!.isVisible)
                        setMapPadding(0, 82, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                    else
                        setMapPadding(0, 80, 0,  requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)!!.panelHeight)
                }
            }
        }
        // This is skipped until the map is ready.
        if (cameraUpdate != null && mMap != null)
            mMap!!.animateCamera(
                cameraUpdate,
                1000,
                NewCameraCenterCallback(isFrom, this)
            )
    }

    internal fun clearPolylines() {
        MapUtils.clearDirection()
        MapUtils.clearSource()
        MapUtils.clearDest()
    }

    /**
     * Rounds to the nearest pixel, e.g. 50dp at density 2.75 gives 137.5 + 0.5 = 138px.
     */
    private fun dp2px(dp: Double): Int {
        return (dp * resources.displayMetrics.density + 0.5).toInt()
    }
}
