package fr.calnofen.allexi.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.welremex.tessa.demo.R
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.network.AvailableRequest
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.TokenRequest
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.FetchAddressIntentService
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.TouchableMapFragment
import fr.calnofen.allexi.utils.Utils.logd
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logw
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.getDouble
import kotlin.concurrent.thread
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver,
    OnMapsSdkInitializedCallback {
    private val TAG = "CommandFragment"

    private var mapFragment: TouchableMapFragment? = null
    private var mMap: GoogleMap? = null
    private var mSearchbar: Searchbar? = null
    private var mResultReceiver: AddressResultReceiver? = null

    override fun onMapReady(googleMap: GoogleMap) {
        logd(TAG, "onMapReady()")
        mMap = googleMap
        setMyLocation(true)
        mMap?.uiSettings?.isMyLocationButtonEnabled = false
        mMap?.uiSettings?.isRotateGesturesEnabled = false
        mMap?.uiSettings?.isMapToolbarEnabled = false
        mMap?.uiSettings?.isTiltGesturesEnabled = false
        mMap?.setMaxZoomPreference(19f)
        context?.let {
            mMap?.setMapStyle(MapUtils.getMapStyle(resources, it))
        }

        // When logged in outside phase 0, the padding is left unchanged.
        if(!Variables.IS_LOGGED_IN) setMapPadding(0, 24, 0, dp2px(84.0))
        else if(PANEL_CURRENT_PHASE == 0) setMapPadding(0, 88, 0, dp2px(88.0))

        val lastLat = BaseActivity.mPreferences.getDouble(Variables.MY_LOCATION.LAST_POS_LAT, 0.0)
        val lastLng = BaseActivity.mPreferences.getDouble(Variables.MY_LOCATION.LAST_POS_LNG, 0.0)
        val latLng = LatLng(lastLat, lastLng)
        // A saved coordinate of exactly 0.0 means no saved position, and the camera opens at zoom
        // 6. If either stored coordinate is 0.0, the same zoom 6 applies.
        val cameraPosition = if (lastLat != 0.0 && lastLng != 0.0) CameraPosition.Builder().target(latLng).zoom(14f).build()
                             else CameraPosition.Builder().target(latLng).zoom(6f).build()
        mMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        // The radar thread starts only in panel phase 0.
        if(PANEL_CURRENT_PHASE == 0) runRadarThread()

        mMap?.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {
                // Markers are matched by title, so the start and end markers must have distinct
                // titles. If they share one, both places are reset.
                if (mStartMarker != null && marker.title == mStartMarker!!.title) {
                    mSearchbar?.resetStartPlace()
                }
                if (mEndMarker != null && marker.title == mEndMarker!!.title) {
                    mSearchbar?.resetEndPlace()
                }
            }
            override fun onMarkerDrag(marker: Marker) {}
            // If the dragged marker is neither start nor end, TEXT_EDIT_FROM is never set. If it
            // matched both, the end branch runs last and its false wins.
            override fun onMarkerDragEnd(marker: Marker) {
                val intent = Intent()
                if (mStartMarker != null && marker.title == mStartMarker?.title) {
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true)
                    mSearchbar?.setDepartProgressVisible()
                }
                if (mEndMarker != null && marker.title == mEndMarker?.title) {
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", false)
                    mSearchbar?.setArriveeProgressVisible()

                }
                intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver)
                val location = Location("")
                location.run {
                    longitude = marker.position.longitude
                    latitude = marker.position.latitude
                }
                intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location)
                intent.putExtra("pointOnMap", true)

                FetchAddressIntentService.enqueueWork(MainApplication.instance!!.applicationContext, intent)
            }
        })

        // This must follow the assignment of mMap, because setMapStateListener dereferences mMap
        // and mapFragment with !!.
        setMapStateListener()

        // checkGPS runs only when fine or coarse location is granted. With neither granted, only
        // the FAB flag is raised.
        if (ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(Variables.BASE_ACTIVITY, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Variables.FAB_POSITION_CLICKED = true
            logd(TAG, "FAB_POSITION_CLICKED = ${Variables.FAB_POSITION_CLICKED}")
        }
        else {
            checkGPS(Variables.BASE_ACTIVITY)
        }

    }

    /**
     * The crosshair returns to its resting offset and its shadow fades out.
     */
    fun updateCrosshair() {
        requireView().findViewById<AppCompatImageButton>(R.id.crosshair).animate()
            .translationY(0f).translationX(0f)
            .setDuration(100).setInterpolator(BaseActivity.interpolatorOut).start()
        requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow).animate()
            .alpha(0f).setDuration(200).start()
    }

    private fun setMapStateListener() {
        MapStateListener(this, mMap!!, mapFragment!!, Variables.BASE_ACTIVITY)
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when(renderer) {
            MapsInitializer.Renderer.LEGACY -> logd(TAG, "The legacy version of the renderer is used.")
            MapsInitializer.Renderer.LATEST -> logd(TAG, "The latest version of the renderer is used.")
        }
    }

    /**
     * This geocodes the current camera target as the departure point. It requires mMap to be set.
     */
    internal fun startIntentService() {
        logw(TAG, "startIntentService")
        val intent = Intent()
        intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver)
        intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true)
        mSearchbar?.setDepartProgressVisible()

        val location = Location("")
        mMap!!.run {
            location.longitude = cameraPosition.target.longitude
            location.latitude = cameraPosition.target.latitude
        }
        intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location)

        FetchAddressIntentService.enqueueWork(MainApplication.instance!!.applicationContext, intent)
    }

    fun requestRadar(inCommand: Boolean = false) {
        thread {
            // A token is fetched only if the current one is invalid. accesToken(true) is tried,
            // then accesToken(). If both fail, no radar request is sent.
            if (!TokenRequest.accessTokenIsValid()) {
                if (!TokenRequest.accesToken(true)) {
                    if (!TokenRequest.accesToken()) {
                        loge(TAG, "Impossible de récupérer le token")
                        return@thread
                    }
                }
            }
            // The projection and camera are read on the UI thread, as GoogleMap requires. This
            // needs onMapReady to have set mMap first.
            activity?.runOnUiThread {
                loge(TAG, "RADAR")
                val lat = mMap!!.projection.visibleRegion.farRight.latitude
                val lng = mMap!!.projection.visibleRegion.farRight.longitude
                val latBottom = mMap!!.projection.visibleRegion.nearLeft.latitude
                val lngBottom = mMap!!.projection.visibleRegion.nearLeft.longitude

                // Radius in meters: half the haversine distance (miles) across the visible region
                val R = 3958.75
                // The sign of each difference doesn't matter, because each half-angle sine is
                // squared.
                val dLat = Math.toRadians(latBottom - lat)
                val dLng = Math.toRadians(lngBottom - lng)
                val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(latBottom)) * sin(dLng / 2) * sin(dLng / 2)
                val c = 2 * atan2( sqrt(a), sqrt(1 - a))
                val d = R * c
                // The radius is half the diagonal, in meters, at 1609 m per mile. A 5-mile
                // diagonal gives 8045 m, so the radius is about 4022 m. The query sends it
                // truncated to an integer.
                val radius = (d * 1609).toFloat() / 2

                Network.request(
                    Network.Builder.getHub(URL.RADAR)
                        .setTag(UrlTag.RADAR)
                        .addHeaders("Authorization", "Bearer " + Variables.TOKEN.TOKEN?.access_token)
                        .addHeaders("Domain-Id", "alloangers")
                        .addQueryParameter("latitude", "${mMap!!.cameraPosition.target.latitude}")
                        .addQueryParameter("longitude", "${mMap!!.cameraPosition.target.longitude}")
                        .addQueryParameter("radius", "${radius.toInt()}")
                        .also { builder ->
                            BaseActivity.mPreferences.getString("subscriber_code", null)?.let {
                                if ("alloangers" == "calnofen") {
                                    builder.addQueryParameter("subscriberCode", it)
                                }
                            }
                        }
                )
                    .getAsOkHttpResponseAndJSONArray(RadarListener(inCommand, this))
            }
        }
    }

    private fun getAvailable(latLng: LatLng?) {
        // This does nothing unless multiGroups is enabled or if latLng is null.
        if(!Variables.SPE.settings.multiGroups) {
            return
        }
        if(latLng == null) return
        AvailableRequest.getAvailable(latLng, AvailableListener(latLng, this))
    }

    internal fun disableCommandPanel() {
        // The actions panel and the no-coverage panel are always shown one at a time.
        runOnUI {
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_no_coverage)?.visibility = View.VISIBLE
        }
    }

    internal fun enableCommandPanel() {
        runOnUI {
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_no_coverage)?.visibility = View.GONE
        }
    }

    /**
     * left, top and right are in dp and get 4 dp added before conversion. bottom is already in
     * pixels and gets only dp2px(4.0) added. When logged out, this gives 4, 28, 4 and 88 dp.
     */
    private fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mMap?.setPadding(
            dp2px((4+left).toDouble()),
            dp2px((4+top).toDouble()),
            dp2px((4+right).toDouble()),
            bottom + dp2px(4.0)
        )
    }

    companion object  {

        var PANEL_CURRENT_PHASE = PANEL_PHASE_CLOSED

        /**
         * These markers live in the companion object, so they are shared across instances and
         * outlive the fragment's view.
         */
        var mStartMarker: Marker? = null
        var mEndMarker: Marker? = null
    }
}
