package fr.calnofen.allexi.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.main.search.SearchViewPager
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.putDouble
import org.json.JSONObject

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver,
    OnMapsSdkInitializedCallback {

    private var mMap: GoogleMap? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var mAddressEditText: EditText? = null
    private var mAddressText: String? = null
    private var mSearchbar: Searchbar? = null
    private var searchViewPager: SearchViewPager? = null

    var isFromSearch = false

    companion object {
        var IS_SEARCHING_ADDRESS = false
        var PANEL_CURRENT_PHASE: Int = 0
        var IN_MAIN_APP = false
    }

    /**
     * Shutdown is requested by queueing a CtShutdown command for the thread to read, and only
     * while the thread is alive, so nothing is queued to a thread that has already ended.
     */
    fun stopRadarThread() {
        MainApplication.instance?.radarThread?.let {
            if (MainApplication.instance?.radarThread?.isAlive == true) {
                Utils.logw("CommandFragment", "Arrêt du thread radarThread...")
                it.fromThreadCommands.add(Command(CommandType.CtShutdown, null))
            } else {
                Utils.loge("CommandFragment", "radarThread est déjà arrêté")
            }
        } ?: run {
            Utils.loge("CommandFragment", "Impossible d'arrêter le thread radarThread, il n'existe pas")
        }
    }

    fun getAkoscbUser() {
        // Each call refetches the user. The stored user and the card list are refreshed only when
        // the response parses.
        AkosCbRequest.getAkoscbUser(requireActivity(), object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    try {
                        val akoscbUser: AkoscbUser = Gson().fromJson(response.toString(), AkoscbUser::class.java)
                        AkosCbRequest.saveAkoscbUser(akoscbUser)
                        // Only an explicit false enables the user. A null or true value leaves the
                        // flag as it was.
                        if (akoscbUser.blocked == false) {
                            AkosCbRequest.setAkosCBUser(true)
                        }

                        // Rafraîchir la liste des cartes
                        val intent = Intent()
                        intent.action = "fr.alloangerstaxi.android.cards"
                        this@CommandFragment.activity?.sendBroadcast(intent)
                        this@CommandFragment.selectPaiementCbInApp(true, false)

                    } catch (e: Exception) {
                        Utils.loge("CommandFragment", "Erreur Utilisateur AKOSCB : " + e.message)
                    }
                }

                override fun onError(anError: ANError) {
                    Utils.loge("CommandFragment", "ERREUR Utilisateur AKOSCB : Impossible de récupérer les informations de l'utilisateur Akoscb")
                }
            })
    }

    override fun onResume() {
        super.onResume()
        Utils.logw("CommandFragment", "onResume")
        // A location activation flagged before the pause is treated as done once the fragment is
        // back.
        if (Variables.GONE_ACTIVATE_LOCATION) {
            Variables.GONE_ACTIVATE_LOCATION = false
        }

        // True only between onResume and onPause.
        IN_MAIN_APP = true

        if (Variables.IS_LOGGED_IN) {
            getAkoscbUser()
        }
    }

    override fun onPause() {
        super.onPause()
        Utils.logw("CommandFragment", "onPause")
        IN_MAIN_APP = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Utils.logw("CommandFragment", "onDestroy")
        // The radar thread and the trip state check would otherwise keep running after the
        // fragment is gone.
        stopRadarThread()
        stopCheckCommingTripsState()
    }

    @SuppressLint("MissingPermission")
    private fun animateCamera() {
        // Both fine and coarse permission must be granted. If either is missing, the method
        // returns without a callback or camera move.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // lastLocation can be null when no fix is cached. In that case nothing is stored and the
        // radar thread is not requested.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            location ?: return@addOnSuccessListener
            Utils.logw("CommandFragment", "animateCamera")
            Variables.LOCATION = location
            isFromSearch = false
            // The last known position is kept in preferences so it is available on the next start.
            BaseActivity.mPreferences
                .edit()
                .putDouble(Variables.MY_LOCATION.LAST_POS_LAT, location.latitude)
                .putDouble(Variables.MY_LOCATION.LAST_POS_LNG, location.longitude)
                .apply()

            val googleLatLng = LatLng(location.latitude, location.longitude)
            val cameraPosition = CameraPosition.Builder().target(googleLatLng).zoom(14f).build()
            mMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            // The radar thread is requested only once a real position is known.
            requestRadarThread()
        }
    }

    /**
     * Only the GPS provider is checked. When it is on, the settings check is skipped and the
     * camera moves at once.
     */
    fun checkGPS(activity: Activity) {
        Utils.logw("CommandFragment", "checkGPS")
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // Ask for high accuracy every 30000 ms, and no more often than every 5000 ms.
        // setAlwaysShow makes the system show its enable dialog.
        if (!gps) {
            // Créer une demande de localisation
            val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 30000)
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setMinUpdateIntervalMillis(5000)
                .build()

            // Ajouter la demande aux paramètres de localisation
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            // Afficher la boîte de dialogue de valeurs de localisation
            builder.setAlwaysShow(true)

            // Vérifier si les paramètres de localisation sont bons
            val client: SettingsClient = LocationServices.getSettingsClient(activity)
            val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

            task.addOnSuccessListener { locationSettingsResponse: LocationSettingsResponse? ->
                // Les paramètres de localisation sont enregistrés (valides). Commencer la demande de localisation.
                Utils.logw("CommandFragment", "checkGPS : Les paramètres de localisation sont validés.")
                // Settings already meet the request, so the camera can be centered straight away.
                animateCamera()
            }

            task.addOnFailureListener { e: Exception ->
                val statusCode: Int = (e as ApiException).statusCode
                when (statusCode) {
                    // The system dialog is started with request code 1000. Its result goes to the
                    // activity, so the camera is not moved from this path.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Utils.loge("CommandFragment", "Les paramètres de localisation ne sont pas validés. Tentative de mise à niveau des paramètres de localisation.")

                        try {
                            (e as ResolvableApiException).startResolutionForResult(activity, 1000)
                            Utils.loge("CommandFragment", "checkGPS : show dialog force GPS")
                        } catch (sendEx: IntentSender.SendIntentException) {
                            // Ignorer l'erreur.
                            Utils.loge("CommandFragment", "checkGPS : impossible d'exécuter la demande.")
                        }
                    }

                    // Only a log here. Other status codes are ignored, and the camera stays where
                    // it is.
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Utils.loge("CommandFragment", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.")
                }
            }
        } else {
            animateCamera()
        }
    }

    private fun setAddressView(view: View) {
        mAddressEditText = view.findViewById(fr.alloangerstaxi.android.R.id.edit_text_address)
        // Enter is handled on key down only and the event is consumed, so the field gets no
        // newline. An empty field hides the keyboard without searching.
        mAddressEditText?.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val imm = Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mAddressEditText!!.windowToken, 0)

                if (!(mAddressEditText!!.text == null || mAddressEditText!!.text.isEmpty())) {
                    // mAddressText is set by the watcher below, so it holds the text of the last
                    // change.
                    searchViewPager?.searchText(mAddressText!!)
                }

                return@setOnKeyListener true
            }
            false
        }

        mAddressEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mAddressText = s.toString()
                // The search runs from three characters on, for example "ab" does nothing and
                // "abc" searches.
                if (mAddressText!!.length >= 3) {
                    Utils.loge("CommandFragment", "searchText onTextChanged")
                    searchViewPager?.searchText(mAddressText!!)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // The cursor is placed after any text already in the field.
        mAddressEditText?.setSelection(mAddressEditText!!.text.length)
    }

    /*
       **********
       * CALL TAXI ANIMATIONS
       **********
    */

    fun setSearchAddress(bool: Boolean, endSession: Boolean) {
        // The flag is set before any view changes, in both directions.
        IS_SEARCHING_ADDRESS = bool
        if (bool) {
            // The pager is created once and reused. Only its first creation starts a search from
            // the current text.
            if (searchViewPager == null) {
                searchViewPager = SearchViewPager(this, requireView())
                Utils.loge("CommandFragment", "searchText setSearchAddress")
                searchViewPager?.searchText(mAddressText!!)
            }

            val top_to_bottom: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_top_to_bottom)
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.startAnimation(top_to_bottom)

            val bottom_to_top: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_bottom_to_top_100)
            bottom_to_top.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // Focus and the keyboard wait for the slide to finish, so the keyboard does not
                // open over a moving panel.
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container).requestFocus()
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container).findFocus(), InputMethodManager.SHOW_IMPLICIT)
                }
            })

            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.visibility = View.VISIBLE
            // The order layout is hidden before the card slides in, so the two are not shown
            // together.
            hideOrderLayout(true)
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.startAnimation(bottom_to_top)
        } else {
            // Only a closing that ends the session clears the token. A plain close keeps it for
            // the next search.
            if (endSession) {
                Utils.loge("CommandFragment", "Fin de la session, sessionToken mis à null")
                Utils.setSessionToken(null)
            }

            val imm = Variables.BASE_ACTIVITY.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mAddressEditText?.windowToken, 0)

            val bottom_to_top: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_top_to_out)
            bottom_to_top.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // Views are set to GONE at the end of their slide-out, so they stay visible while
                // they animate away.
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.visibility = View.GONE
                }
            })
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.address_container)?.startAnimation(bottom_to_top)

            val top_to_bottom: Animation = AnimationUtils.loadAnimation(Variables.BASE_ACTIVITY, fr.alloangerstaxi.android.R.anim.item_slide_top_to_bottom_100)
            top_to_bottom.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.visibility = View.GONE
                }
            })
            requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.card_view)?.startAnimation(top_to_bottom)

            mSearchbar?.setVisible()

            // The order layout comes back only in panel phases 1 and 2.
            if (PANEL_CURRENT_PHASE == 1 || PANEL_CURRENT_PHASE == 2) {
                showOrderLayout(null, true)
            }
        }
    }
}
