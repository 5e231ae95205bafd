package fr.calnofen.allexi.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.ResultReceiver
import android.os.SystemClock
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Taxi
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.MapUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    var mSearchbar: Searchbar? = null

    private var mHaveToRequestRadar = true
    private var mFab: FloatingActionButton? = null

    private var mMap: GoogleMap? = null

    // Radar
    private val mTaxis = ArrayList<Taxi>()

    private fun updateDestHint() {
        // The hint tells the user whether a destination must be entered.
        if (Variables.SPE.settings.destinationRequired) {
            mSearchbar?.setArriveeHint(getString(R.string.dest_address_req))
        } else {
            mSearchbar?.setArriveeHint(getString(R.string.dest_address))
        }
    }

    @Throws(JSONException::class)
    internal fun putRadarMarkers(array: JSONArray?) {
        /*  ********** TAXI RADAR ********** */
        if (!mHaveToRequestRadar) return

        // Returns before the removal loop, so taxis already shown are not cleared here.
        if (!Variables.SPE.settings.fleet_position_enabled) {
            Utils.logw("CommandFragment", "L'affichage des taxis sur la carte est désactivé")
            return
        }

        val newTaxis = ArrayList<Taxi>()

        // A null or empty array leaves newTaxis empty, so the loop below removes every taxi
        // currently shown.
        if (array != null && array.length() > 0) {

            val arraySize = array.length()

            for (i in 0 until arraySize) {
                val taxiItem = array.getJSONObject(i)

                val latitude = taxiItem.getDouble("latitude")
                val longitude = taxiItem.getDouble("longitude")
                val primaryPoint = LatLng(latitude, longitude)
                val markerOptions = MarkerOptions().apply {
                    position(primaryPoint)
                    icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi_test_6))
                    anchor(0.5f, 0.5f)
                    val randomBearing = MapUtils.getRandomBearing()
                    rotation(randomBearing)
                }
                val newTaxi = Taxi(
                    taxiItem.getString("cabId"),
                    latitude,
                    longitude,
                    taxiItem.getString("companyName"),
                    System.currentTimeMillis()
                )

                newTaxis.add(newTaxi)

                var isNewTaxi = true
                var foundTaxi: Taxi? = null
                // Matching uses Taxi equality; the loop keeps scanning, so if several entries
                // match, the last one wins.
                for (taxi in mTaxis) {
                    if (taxi == newTaxi) {
                        isNewTaxi = false
                        foundTaxi = taxi
                    }
                }

                /**
                 * Si la voiture n'est pas sur la carte, je l'ajoute.
                 * Sinon, je récupère et j'update ses infos et sa position.
                 */
                if (isNewTaxi) {
                    // With no map yet the marker is null, but the taxi is still tracked; the
                    // marker check further down then skips its updates.
                    val marker = mMap?.addMarker(markerOptions)

                    newTaxi.marker = marker
                    // The random bearing becomes the starting angle for the first rotation
                    // animation.
                    newTaxi.startRotation = markerOptions.rotation

                    mTaxis.add(newTaxi)
                } else {
                    if (foundTaxi?.marker != null) {
                        foundTaxi.latitude?.let { lat ->
                            foundTaxi.longitude?.let { lon ->
                                val currentTime = System.currentTimeMillis()
                                // The move is handled only when both latitude and longitude differ
                                // from the stored values; a change in only one coordinate is not
                                // animated.
                                if (foundTaxi.latitude != latitude && foundTaxi.longitude != longitude) {
                                    val diff = currentTime - foundTaxi.currentTime
                                    val timeElapsedHours = Utils.convertMillisToHours(diff)
                                    val distance = MapUtils.getDistanceFromLatLonInKm(
                                        lat,
                                        lon,
                                        latitude,
                                        longitude
                                    )

                                    val speed = MapUtils.getSpeed(distance, timeElapsedHours)

                                    // Written as a negation so a NaN speed still animates; speed >
                                    // 10.0 would reject it. Speeds of 10 or less leave the marker
                                    // where it is.
                                    if (!(speed <= 10.0)) {
                                        val finalPosition = Location("finalPosition")
                                        finalPosition.latitude = latitude
                                        finalPosition.longitude = longitude

                                        val bearing = MapUtils.getBearing(
                                            LatLng(lat, lon),
                                            LatLng(latitude, longitude)
                                        )

                                        // The stored position changes only when the animation
                                        // finishes. If a move is still running, this call is
                                        // skipped, and the next poll measures from the older
                                        // stored position.
                                        moveVehicle(foundTaxi, finalPosition)

                                        if (!bearing.isNaN()) {
                                            rotateMarker(foundTaxi, bearing)
                                        }
                                    }
                                }


                                // The timestamp advances on every poll, even when the taxi did not
                                // move, so the next speed is measured over the interval since the
                                // last poll.
                                foundTaxi.currentTime = currentTime
                            }
                        }
                    }
                }
            }
        }

        /**
         * Je supprime les taxis qui n'ont pas été récupérés
         */
        for (i in mTaxis.indices.reversed()) {
            if (!newTaxis.contains(mTaxis[i])) {
                deleteTaxiRadar(mTaxis[i])
            }
        }
    }

    private fun moveVehicle(myMarker: Taxi, finalPosition: Location, duration: Float = 30000f) {

        if (myMarker.isInMove) {
            Utils.logw("CommandFragment", "La précédente animation de mouvement n'est pas terminée")
            return
        }

        myMarker.isInMove = true

        val marker = myMarker.marker ?: return

        val startLatitude = myMarker.latitude
        val startLongitude = myMarker.longitude
        if (startLatitude == null && startLongitude == null) {
            Utils.loge("CommandFragment", "Les coordonnées sont incorrect")
            return
        }

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = AccelerateDecelerateInterpolator()
        val hideMarker = false

        // Moves the marker step by step from its last known position to finalPosition
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // With the 30000 ms default, 15000 ms elapsed gives fraction 0.5, which
                // AccelerateDecelerateInterpolator maps to t = 0.5, halfway between the two
                // points.
                val fraction = elapsed / duration
                if (fraction < 1f) {
                    val t = interpolator.getInterpolation(fraction)
                    val lat = t * finalPosition.latitude + (1 - t) * startLatitude!!
                    val lng = t * finalPosition.longitude + (1 - t) * startLongitude!!
                    marker.position = LatLng(lat, lng)
                    // Re-posts about every 16 ms, roughly one step per 60 Hz frame, until the
                    // duration has passed.
                    handler.postDelayed(this, 16)
                } else {
                    // Snaps to the exact target and stores it, so the next move starts from here
                    // and a new move is accepted.
                    marker.position = LatLng(finalPosition.latitude, finalPosition.longitude)
                    myMarker.latitude = finalPosition.latitude
                    myMarker.longitude = finalPosition.longitude
                    myMarker.isInMove = false
                    marker.isVisible = !hideMarker
                }
            }
        })
    }

    private fun rotateMarker(
        myMarker: Taxi,
        toRotation: Float
    ) {

        if (myMarker.isInRotation) {
            Utils.logw("CommandFragment", "La précédente animation de rotation n'est pas terminée")
            return
        }

        myMarker.isInRotation = true
        Utils.logd("CommandFragment", "Début rotation")
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = LinearInterpolator()

        // Turns the marker step by step from its start rotation to toRotation
        handler.post(object : Runnable {
            override fun run() {
                // Rotation always lasts 1000 ms: 500 ms elapsed gives t = 0.5.
                val fraction = (SystemClock.uptimeMillis() - start) / 1000f
                if (fraction < 1f) {
                    val t = interpolator.getInterpolation(fraction)
                    myMarker.marker?.rotation = t * toRotation + (1 - t) * myMarker.startRotation
                    handler.postDelayed(this, 16)
                } else {
                    myMarker.marker?.rotation = toRotation
                    // The final angle becomes the start of the next rotation.
                    myMarker.startRotation = toRotation
                    myMarker.isInRotation = false
                }
            }
        })
    }

    private fun deleteTaxiRadar(taxi: Taxi) {
        try {
            val marker: Marker? = taxi.marker

            marker?.remove()

            // If remove throws, the taxi stays in mTaxis and is retried on the next update.
            mTaxis.remove(taxi)
        } catch (e: Exception) {
            Utils.loge(
                "CommandFragment",
                "Une erreur est survenue lors de la suppression du taxi " + taxi.cabId + " de la compagnie " + taxi.companyName
                        + " : " + e.message
            )
        }
    }

    fun clearTaxisRadar() {
        for (taxi in mTaxis) {
            taxi.marker?.remove()
        }

        // Markers are removed before the list is cleared; afterwards no reference to them is left.
        mTaxis.clear()
    }  /*  ********** TAXI RADAR ********** */

    /** Set a progress bar visible  */
    fun setProgressVisible() {
        // IS_SEARCHING_FROM selects the departure field; otherwise the arrival field shows
        // progress.
        if (IS_SEARCHING_FROM)
            mSearchbar?.setDepartProgressVisible()
        else
            mSearchbar?.setArriveeProgressVisible()
    }

    private fun setFabVisible(fab: View?, visible: Boolean) {
        // mFab is the reference whose alpha decides whether to animate, so nothing happens until
        // it is set.
        if (fab == null || mFab == null) return

        if (visible) {

            // Resets scale and alpha first so the button grows from nothing after the 600 ms
            // delay.
            fab.alpha = 0f
            fab.scaleX = 0f
            fab.scaleY = 0f

            if (mFab!!.alpha < 1f) {
                fab.animate()
                    .setStartDelay(600)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(BaseActivity.interpolatorIn)
                    .start()
            }
        } else {

            // Hides only the button that is mFab, and only while it is at least partly visible.
            if (fab.id == mFab!!.id && mFab!!.alpha > 0)
                fab.animate()
                    .setStartDelay(300)
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setDuration(300)
                    .setInterpolator(BaseActivity.interpolatorOut)
                    .start()
        }
    }

    private fun setMyLocation(isEnabled: Boolean) {
        // Both location permissions must be granted; otherwise the map setting is left unchanged,
        // because setting it without permission throws SecurityException.
        if (ActivityCompat.checkSelfPermission(
                Variables.BASE_ACTIVITY,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                Variables.BASE_ACTIVITY,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mMap?.isMyLocationEnabled = isEnabled
        }
    }

    /**
     * Récepteur des résultats de l'address du lieu touché sur la carte.
     */
    @SuppressLint("ParcelCreator")
    internal inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {

            // These keys must match the ones used by whatever fills the result bundle.
            val addressOutput = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY")
            val city = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_CITY")
            val zipCode = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_ZIPCODE")
            val number = resultData.getString("fr.tessa.netcab.RESULT_DATA_KEY_NUMBER")
            val isFrom = resultData.getBoolean("fr.tessa.netcab.RESULT_DATA_KEY_BOOL")
            val pointOnMap = resultData.getBoolean("pointOnMap")
            val fromContact = resultData.getBoolean("fromContact")

            // API 33 and above use the typed getParcelable. Older versions use the deprecated
            // form, where the safe cast turns a non-Location value into null.
            val location: Location? =
                if (Build.VERSION.SDK_INT >= 33) {
                    resultData.getParcelable(
                        "fr.tessa.netcab.LOCATION_DATA_EXTRA",
                        Location::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    resultData.getParcelable<Parcelable>("fr.tessa.netcab.LOCATION_DATA_EXTRA") as? Location
                }

            Utils.logd(
                "CommandFragment",
                "AddressResultReceiver - onReceiveResult : mAddressOutput = $addressOutput" +
                        ", city = $city, zipCode = $zipCode, number = $number, isFrom = $isFrom, pointOnMap = $pointOnMap" +
                        ", location = $location, fromContact = $fromContact"
            )

            // Only result code 0 is treated as a resolved address; any other code takes the
            // fallback branch.
            if (resultCode == 0) {
                val place: PlaceModel
                if (isFrom) {
                    // set START PLACE text
                    place = PlaceModel()
                    place.street = addressOutput
                    place.city = city
                    place.zipCode = zipCode
                    place.number = number
                    // A missing location is stored as 0.0, 0.0.
                    place.latitude = location?.latitude ?: 0.0
                    place.longitude = location?.longitude ?: 0.0

                    setStartPlace(place)

                    mSearchbar?.setDepartProgressHidden()

                } else {
                    // set END PLACE text
                    place = PlaceModel()
                    place.street = addressOutput
                    place.city = city
                    place.zipCode = zipCode
                    place.number = number
                    place.latitude = location?.latitude ?: 0.0
                    place.longitude = location?.longitude ?: 0.0

                    mSearchbar?.setEndPlace(place)
                    mSearchbar?.setArriveeProgressHidden()
                }

                if (pointOnMap) {
                    if (isFrom) {
                        // In phase 0 no start marker is placed, and a price is shown only once an
                        // end marker exists.
                        if (PANEL_CURRENT_PHASE != 0) {
                            setStartMarker(place)

                            if (mEndMarker != null)
                                showPrice(true)
                        }
                    } else {
                        // Create a marker mEndPoint on the map.
                        setEndMarker(place, true)

                        if (PANEL_CURRENT_PHASE != 0)
                            showPrice(true)
                    }
                }

                // A place chosen from a contact recenters the camera. Otherwise, in phase 0, the
                // radar is requested again.
                if (fromContact) {
                    if (isFrom) {
                        newCameraCenter(true, place)
                    } else
                        newCameraCenter(false)
                } else if (PANEL_CURRENT_PHASE == 0) {
                    requestRadarThread()
                }
            } else {
                // Si la lecture de l'adresse à échoué, alors on insère simplement
                // la clé de recherche dans le champ de résultat de la Recherche
                if (isFrom) {
                    mSearchbar?.resetStartPlace()
                    if (addressOutput != null)
                        mSearchbar?.setDepartHint(addressOutput)
                    mSearchbar?.setDepartProgressHidden()

                } else {
                    mSearchbar?.resetEndPlace()
                    if (addressOutput != null)
                        mSearchbar?.setArriveeHint(addressOutput)
                    mSearchbar?.setArriveeProgressHidden()
                }
            }
        }
    }

    companion object {

        /**
         * These accessors expose companion state shared by all instances of the fragment.
         */
        fun getPANEL_CURRENT_PHASE(): Int {
            return PANEL_CURRENT_PHASE
        }

        fun setPANEL_CURRENT_PHASE(PANEL_CURRENT_PHASE: Int) {
            CommandFragment.PANEL_CURRENT_PHASE = PANEL_CURRENT_PHASE
        }

        fun getIS_SEARCHING_ADDRESS(): Boolean {
            return IS_SEARCHING_ADDRESS
        }

        fun setIS_SEARCHING_ADDRESS(IS_SEARCHING_ADDRESS: Boolean) {
            CommandFragment.IS_SEARCHING_ADDRESS = IS_SEARCHING_ADDRESS
        }

        fun getIS_SEARCHING_FROM(): Boolean {
            return IS_SEARCHING_FROM
        }

        fun setIS_SEARCHING_FROM(IS_SEARCHING_FROM: Boolean) {
            CommandFragment.IS_SEARCHING_FROM = IS_SEARCHING_FROM
        }

        fun getMDate(): TextView? {
            return mDate
        }

        fun setMDate(mDate: TextView?) {
            CommandFragment.mDate = mDate
        }

        fun getMDateTime(): Long {
            return mDateTime
        }

        fun setMDateTime(mDateTime: Long) {
            CommandFragment.mDateTime = mDateTime
        }

        fun getIN_MAIN_APP(): Boolean {
            return IN_MAIN_APP
        }

        fun setIN_MAIN_APP(IN_MAIN_APP: Boolean) {
            CommandFragment.IN_MAIN_APP = IN_MAIN_APP
        }

        fun runOnUI(runnable: Runnable) {
            UIHandler.post(runnable)
        }

        /**
         * Change card as default in server
         */
        private fun changeDefaultCard(
            item: Card?,
            showToast: Boolean = false
        ) {

            // No request is sent for a null card or for one already marked preferred. A null
            // preferredCard counts as not preferred.
            if (item == null)
                return

            if (item.preferredCard == true)
                return

            val path =
                URL.CARDS.getEndpoint() + "/" + item.id + URL.AKOSCB_PREFERRED.getEndpoint()
            val request = Network.Builder.post(
                path
            )
                .setTag(UrlTag.AKOSCB_CHANGE_DEFAULT_CARD)

                .addHeaders(
                    "Authorization",
                    "Basic " + Network.authStr
                )

            val call = Network.request(request)

            call.getAsOkHttpResponse(object : OkHttpResponseListener {
                // The outcome is only logged; showToast appears in the log and nowhere else.
                override fun onResponse(response: Response) {
                    Utils.logd(
                        "CommandFragment",
                        "changeDefaultCard - onResponse : success = " + response.isSuccessful + ", showToast = " + showToast
                    )
                }

                override fun onError(anError: ANError) {
                    Utils.loge("CommandFragment", "changeDefaultCard - onError : " + anError.message)
                }
            })
        }

        // Instance
        private var mFragment: CommandFragment? = null
        /**
         * Lazily created and not synchronized, so it should be called from a single thread; every
         * caller then shares the same fragment.
         */
        fun getInstance(): CommandFragment {
            if (mFragment == null) {
                mFragment = CommandFragment()
            }

            return mFragment!!
        }

        /**
         * Bound to the main Looper, so runOnUI runs its Runnable on the main thread whatever the
         * caller's thread.
         */
        private var UIHandler = Handler(Looper.getMainLooper())
        private var PANEL_CURRENT_PHASE = 0
        private var IS_SEARCHING_FROM = false
        private var IS_SEARCHING_ADDRESS = false
        /**
         * Static, so the end marker is shared by every instance and outlives any one fragment.
         */
        @JvmField
        var mEndMarker: Marker? = null
        private var mDate: TextView? = null
        private var mDateTime: Long = 0
        private var IN_MAIN_APP = false
    }
}
