package fr.calnofen.allexi.main

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.SearchPoi
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.model.EstimatePriceRequest
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONObject
import java.util.Date
import kotlin.concurrent.thread

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver,
    OnMapsSdkInitializedCallback {
    private var mLibelle: TextView? = null
    private var mToolbar: Toolbar? = null
    private var mSearchbar: Searchbar? = null

    private var mMap: GoogleMap? = null
    private var placesClient: PlacesClient? = null

    private var mTaxiFound = false

    /**
     * Animates the drawer toggle from 0 to 1 over 500 ms to turn the drawer icon into a back
     * arrow, or from 1 to 0 to turn it back.
     */
    private fun animateDrawerIconToBackIcon(toBack: Boolean) {
        val anim: ValueAnimator =
            if (toBack) {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                // Up navigation is enabled only when moving to the back icon; the reverse
                // animation leaves it enabled.
                Variables.BASE_ACTIVITY.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                valueAnimator
            } else {
                ValueAnimator.ofFloat(1f, 0f)
            }
        anim.addUpdateListener { valueAnimator ->
            val slideOffset = valueAnimator.animatedValue as Float
            BaseActivity.drawerToggle.onDrawerSlide(BaseActivity.mDrawerLayout as View, slideOffset)
        }
        anim.apply {
            interpolator = DecelerateInterpolator()
            duration = 500
            start()
        }
    }

    fun setSearchBarFromPlaceModel(placeModel: PlaceModel, isFrom: Boolean) {
        if (isFrom) {
            // The address is resolved asynchronously and handed to the start or destination
            // listener.
            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerFrom)
        } else {
            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerTo)
        }
    }

    fun setSearchBarFromPlaceId(placeId: String?, isFrom: Boolean) {
        if (placeId == null) {
            return
        }

        // Specify the fields to return.
        val placeFields: List<Place.Field> = listOf(
            Place.Field.ID, Place.Field.NAME, Place.Field.TYPES, Place.Field.LAT_LNG,
            Place.Field.ADDRESS
        )

        Utils.loge("CommandFragment", "placeId = $placeId")
        // Construct a request object, passing the place ID and fields array.
        val request: FetchPlaceRequest =
            FetchPlaceRequest.builder(placeId, placeFields)
                .setSessionToken(Utils.getSessionToken())
                .build()

        placesClient?.fetchPlace(request)?.addOnSuccessListener { response ->
            try {
                val place: Place = response.place

                // A null name throws here and is caught below, so a place without a name is never
                // forwarded.
                Utils.logd("CommandFragment", "Place found: " + place.name!!)

                val latLng: LatLng? = place.latLng

                val placeModel = PlaceModel()
                val types = place.types
                if (types != null) {
                    for (type in types) {
                        // Any POINT_OF_INTEREST type marks the place as a POI and keeps its name;
                        // other places keep no name.
                        if (type === Place.Type.POINT_OF_INTEREST) {
                            placeModel.name = place.name
                            placeModel.isPOI = true
                        }
                    }
                    // Nothing is forwarded when the place has no types or no coordinates.
                    if (latLng != null) {
                        placeModel.placeId = place.id
                        placeModel.latitude = latLng.latitude
                        placeModel.longitude = latLng.longitude

                        Utils.logd("CommandFragment", "Place after fetch: $placeModel")

                        if (isFrom) {
                            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerFrom)
                        } else {
                            Utils.getAddressFromPlace(mFragment?.context, placeModel, listenerTo)
                        }
                    }
                }
            } catch (e: RuntimeException) {
                Utils.loge(
                    "CommandFragment",
                    "Une erreur est survenue lors de la récupération de l'adresse : " + e.message
                )
            } finally {
                // Runs on both success and caught errors, so every fetch ends the Places session
                // and the next search starts a new token.
                Utils.setSessionToken(null)
                Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null")
            }
        }?.addOnFailureListener { exception: Exception ->
            if (exception is ApiException) {
                val apiException = exception
                val statusCode = apiException.statusCode
                Utils.loge(
                    "CommandFragment",
                    "Place not found: " + exception.message + " - Status code = " + statusCode
                )
                try {
                    // requireActivity throws when the fragment is detached; the Toast is the
                    // fallback then.
                    SnackBar(requireActivity().findViewById(android.R.id.content))
                        .show(getString(R.string.error_req), Toast.LENGTH_SHORT)
                } catch (e: Exception) {
                    Toast.makeText(context, getString(R.string.error_req), Toast.LENGTH_LONG)
                        .show()
                }
                // Only an ApiException reaches this reset; any other failure leaves the session
                // token set.
                Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null")
                Utils.setSessionToken(null)
            }
        }
    }

    private fun setStartMarker(placeModel: PlaceModel?, placeIsDraggable: Boolean = false) {
        if (placeModel == null) {
            return
        }

        val placeId = placeModel.placeId
        Utils.loge("CommandFragment","setStartMarker | PlaceId = $placeId")

        // Add a marker for the given place
        val markerOptions = MarkerOptions()
            .position(placeModel.latLng)
        markerOptions.draggable(placeIsDraggable)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_green))
        // The previous start marker is removed first, so the map holds at most one start marker.
        mStartMarker?.remove()
        mStartMarker = null
        markerOptions.title(requireContext().getString(R.string.start))
        mStartMarker = mMap?.addMarker(markerOptions)
        mStartMarker?.let {
            // The tag carries the placeId that showPrice reads back; without a placeId the
            // estimate is sent with a null start placeId.
            if (placeId != null) it.tag = placeId
        }
    }

    /**
     * Sets the given place as the current starting point in the searchbar
     *
     * @param placeModel
     *      The place to set as current starting point
     * @param preCommand
     *      If true and the panel is in phase 1 or 2, the POI around the place
     *      and the available taxis are searched
     * */
    private fun setStartPlace(placeModel: PlaceModel?, preCommand: Boolean = true) {
        mSearchbar?.setStartPlace(placeModel)
        // On affiche les POI dans le périmètre du point de départ
        if(preCommand && (PANEL_CURRENT_PHASE == 1 || PANEL_CURRENT_PHASE == 2)) {
            // POI and taxi lookups run only in phases 1 and 2, and only when preCommand is true.
            SearchPoi(this, placeModel)
            getAvailable(placeModel?.latLng)
        }
    }

    private fun setEndMarker(placeModel: PlaceModel?, placeIsDraggable: Boolean) {
        if (placeModel == null) {
            return
        }

        val placeId = placeModel.placeId
        Utils.loge("CommandFragment","setEndMarker | PlaceId = $placeId")

        // Add a marker for the given place
        val markerOptions = MarkerOptions()
            .position(placeModel.latLng)
        markerOptions.draggable(placeIsDraggable)
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_red))
        mEndMarker?.remove()
        mEndMarker = null
        markerOptions.title(requireContext().getString(R.string.dest))
        mEndMarker = mMap?.addMarker(markerOptions)
        mEndMarker?.let {
            if (placeId != null) it.tag = placeId
        }
        // Outside phases 1 and 2 the end marker stays on the map but is fully transparent, so its
        // position and tag can still be read.
        mEndMarker?.apply {
            alpha = if (
                PANEL_CURRENT_PHASE == 1 ||
                PANEL_CURRENT_PHASE == 2
            ) 1f
            else 0f
        }
    }

    fun addFavoriteWith(placeModel: PlaceModel?) {
        Utils.logi("CommandFragment", "add favorite With placeModel : $placeModel")
        if (placeModel == null) return

        // An empty street falls back to the place name.
        val streetName = if (placeModel.street == "") placeModel.name else placeModel.street
        Network.request(
            Network.Builder
                .post(URL.FAVORITES)
                .setTag(UrlTag.FAVORITES)
                .setContentType("multipart/form-data")
                .addHeaders("Authorization", "Basic ${Network.authStr}")
                .addBodyParameter("placeId", placeModel.placeId)
                .addBodyParameter("name", "${placeModel.givenName}")
                .addBodyParameter("number", "${placeModel.number}")
                .addBodyParameter("street", "$streetName")
                .addBodyParameter("city", "${placeModel.city}")
                .addBodyParameter("zipcode", "${placeModel.zipCode}")
                .addBodyParameter("latitude", "${placeModel.latitude}")
                .addBodyParameter("longitude", "${placeModel.longitude}")
        ).getAsJSONObject(object: JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                Utils.logi("CommandFragment", "add favorite response : $response")

                // Codes 1 to 3 map to their messages; any other code, 0 included, is reported as
                // not found.
                val message = when(response.getInt("code")) {
                    1 -> R.string.on_add_favorites_success
                    2 -> R.string.on_add_favorites_already_exists
                    3 -> R.string.on_add_favorites_already_favorite
                    else -> R.string.on_add_favorites_not_found
                }

                SnackBar(requireView()).show(getString(message),true)
            }

            override fun onError(anError: ANError) {
                anError.printStackTrace()
                anError.errorBody?.let { body ->
                    Utils.loge("CommandFragment", "response code : ${anError.errorCode}")
                    Utils.loge("CommandFragment", "response : $body")
                }
                SnackBar(requireView()).show("An error happened: ${anError.errorDetail}", true)
            }
        })
    }

    /**
     * Requests an estimated price between the start marker and the end marker
     * */
    private fun showPrice(force: Boolean = false, forceDateTime: Boolean = false) {
        if (PANEL_CURRENT_PHASE == 2 || PANEL_CURRENT_PHASE == 1) {
            // The loader is shown only when price estimation is enabled; the result container
            // stays hidden until a price arrives.
            requireView().findViewById<ProgressBar>(com.welremex.tessa.demo.R.id.price_loader)?.visibility =
                if (Variables.SPE.settings.estimatePrice) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.price_container)?.visibility =
                View.GONE

            // Get the dateTime
            val dateTime = if (mDateTime == 0L) Date().time else mDateTime

            val startPlaceId = mStartMarker?.tag?.toString()
            val endPlaceId = mEndMarker?.tag?.toString()

            Utils.logw("CommandFragment","estimate price | start PlaceId = $startPlaceId - end PlaceId = $endPlaceId - time = $dateTime")
            // Both markers must exist here; a missing start or end marker throws.
            val estimatePriceRequest = EstimatePriceRequest(
                latDep = mStartMarker!!.position.latitude,
                longDep = mStartMarker!!.position.longitude,
                placeIdDep = startPlaceId,
                latDest = mEndMarker!!.position.latitude,
                longDest = mEndMarker!!.position.longitude,
                placeIdDest = endPlaceId,
                datetime = Utils.getTimeISO8601(dateTime)
            )

            // The price request runs off the main thread; the fragment is passed along to receive
            // the result.
            thread {
                // called with the actual points to calculate da price
                Utils.createAndGetPrice(this, force, dateTime, forceDateTime, estimatePriceRequest)
            }
        }
    }

    fun hidePrice() {
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.price_container)?.visibility = View.GONE
        // The panel height is recomputed only in phases 1 and 2.
        if (PANEL_CURRENT_PHASE == 1 || PANEL_CURRENT_PHASE == 2) refreshPanelHeight()
    }

    private fun hideToolbarTitle() {
        // After a 150 ms delay the title fades out while rising 16 dp, its text is swapped, it
        // jumps to 16 dp below with no animation, then it fades in while sliding up to 0. The new
        // text appears to come from below.
        mToolbar!!.title.animate()
            .setStartDelay(150)
            .alpha(0f)
            .y(
                Utils.convertDpToPixel(
                    -16,
                    Variables.BASE_ACTIVITY
                )
            )
            .setDuration(300)
            .setInterpolator(BaseActivity.interpolatorOut)
            .withEndAction {
                mToolbar?.setTitle(requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found).text.toString())
                // Move the title below without animation, then slide it back in
                mToolbar!!.title.animate()
                    .y(
                        Utils.convertDpToPixel(
                            16,
                            Variables.BASE_ACTIVITY
                        )
                    )
                    .setDuration(0)
                    .setStartDelay(0)
                    .withEndAction {
                        mToolbar!!.title.animate()
                            .alpha(1f)
                            .y(0f)
                            .setDuration(300)
                            .setInterpolator(BaseActivity.interpolatorIn)
                            .start()
                    }.start()
            }.start()
        // mTaxiFound picks which label to hide; it is set to GONE before sliding up, so the slide
        // is not visible and only resets its position.
        if (mTaxiFound) {
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found)?.visibility = View.GONE
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.libelle_found).animate()
                .y(
                    Utils.convertDpToPixel(
                        -16,
                        Variables.BASE_ACTIVITY
                    )
                )
                .setDuration(300)
                .setInterpolator(BaseActivity.interpolatorOut)
                .start()
        } else {
            mLibelle?.visibility = View.GONE
            mLibelle!!.animate()
                .y(
                    Utils.convertDpToPixel(
                        -16,
                        Variables.BASE_ACTIVITY
                    )
                )
                .setDuration(300)
                .setInterpolator(BaseActivity.interpolatorOut)
                .start()
        }
    }

    private fun showToolbarTitle() {
        // The title fades out while moving 16 dp down, takes the start marker title, then slides
        // back to 0 while fading in; a start marker must exist by then.
        mToolbar?.title!!.animate()
            .setStartDelay(150)
            .alpha(0f)
            .y(
                Utils.convertDpToPixel(
                    16,
                    Variables.BASE_ACTIVITY
                )
            )
            .setDuration(300)
            .setInterpolator(BaseActivity.interpolatorIn)
            .withEndAction {
                mToolbar!!.setTitle(mStartMarker!!.title)
                mToolbar!!.title.animate()
                    .alpha(1f)
                    .y(0f)
                    .setDuration(300)
                    .setInterpolator(BaseActivity.interpolatorOut)
                    .start()
            }.start()
    }

    /**
     * Markers, phase and date are shared by every instance of the fragment and outlive any single
     * one.
     */
    companion object {
        var mStartMarker: Marker? = null
        var mEndMarker: Marker? = null

        private var PANEL_CURRENT_PHASE = 0
        private var mDateTime: Long = 0
        private var mFragment: CommandFragment? = null
    }
}
