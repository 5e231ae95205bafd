package fr.calnofen.allexi.main

import android.content.Intent
import android.view.View.GONE
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import fr.calnofen.allexi.command.Command
import fr.calnofen.allexi.command.CommandType
import fr.calnofen.allexi.command.RadarMessage
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.model.Informations
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.model.Settings
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.threads.CheckCommingTripsStateThread
import fr.calnofen.allexi.threads.RadarThread
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import org.json.JSONArray
import org.json.JSONObject

// This file is an excerpt of the CommandFragment class: it holds the code that loads
// specifications, favorites and radar/trip threads, and sets up the passenger and
// trip interface. Members declared in other parts and used here:
// private fun selectVehicleType(vehicleType: Int?)
// private fun getRegId()
// fun stopRadarThread()
// fun followTrip(s: String, isSaved: Boolean?)
// private fun addConstraints()
// private fun updateVehicles()
// internal fun updatePayments()
// private fun updateDestHint()
class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    var mIsMapTouchEnabled = true
    private var mSearchbar: Searchbar? = null
    private var mToolbar: Toolbar? = null
    private lateinit var specifPassengers: Spe.Value

    internal var priceId: String? = null

    internal var mDatabase: SqlDatabase? = null

    private var mHeaderPassengersText: TextView? = null

    private var mMap: GoogleMap? = null

    /**
     * Récupération des spécificités (moyen de paiement, options véhicule...)
     */
    private fun getSpecifics() {
        Utils.logw(TAG, "getSpecifics()")
        // The language parameter is sent so that the labels come back in the device language.
        val builder = Network.Builder.get(URL.SPECIFICS)
            .addQueryParameter("language", Utils.getLangageIso639())
            .setTag(UrlTag.SPECIFICS)
        Network.request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                try {
                    val statusCode = response.getInt("statusCode")
                    if (statusCode == 200) {
                        // optString returns "" when the key is absent.
                        Variables.SPE.deferredOption = response.optString("deferredOption")
                        // A missing or non-numeric value becomes null here, because optString
                        // gives "" and "".toIntOrNull() is null.
                        Variables.SPE.defaultPaymentOption = response.optString("defaultPaymentOption").toIntOrNull()
                        Variables.SPE.defaultVehicleOption = response.optString("defaultVehicleOption").toIntOrNull()
                        Variables.SPE.messageEndBooking = response.optString("messageEndBooking")
                        var settingsObject = response.optJSONObject("settings")
                        if (settingsObject != null) {
                            val settings = Gson().fromJson(
                                settingsObject.toString(),
                                Settings::class.java
                            )
                            Utils.loge(TAG, "settings = $settings")
                            Variables.SPE.settings = settings
                        } else Utils.loge(TAG, "Aucun paramètre disponibles")
                        val informationsObject = response.optJSONObject("informations")
                        if (informationsObject != null) {
                            val informations = Gson().fromJson(
                                informationsObject.toString(),
                                Informations::class.java
                            )
                            Utils.loge(TAG, "informations = $informations")
                            Variables.SPE.informations = informations
                        } else Utils.loge(TAG, "Aucunes informations disponibles")
                        // "list" and each of spe1 to spe5 are required. If any is missing,
                        // getJSONObject throws, and the catch below skips every map assignment and
                        // UI update. The fields set above stay as they were assigned.
                        val speObject = response.getJSONObject("list")
                        val spe1 = Gson().fromJson(
                            speObject.getJSONObject("spe1").toString(),
                            Spe::class.java
                        )
                        val spe2 = Gson().fromJson(
                            speObject.getJSONObject("spe2").toString(),
                            Spe::class.java
                        )
                        val spe3 = Gson().fromJson(
                            speObject.getJSONObject("spe3").toString(),
                            Spe::class.java
                        )
                        val spe4 = Gson().fromJson(
                            speObject.getJSONObject("spe4").toString(),
                            Spe::class.java
                        )
                        val spe5 = Gson().fromJson(
                            speObject.getJSONObject("spe5").toString(),
                            Spe::class.java
                        )
                        Utils.logd(TAG, "Spé 1 : $spe1")
                        Utils.logd(TAG, "Spé 2 : $spe2")
                        Utils.logd(TAG, "Spé 3 : $spe3")
                        Utils.logd(TAG, "Spé 4 : $spe4")
                        Utils.logd(TAG, "Spé 5 : $spe5")
                        // Only spe1 to spe4 feed the maps: spe1 is payments, spe2 is vehicles,
                        // spe3 is passengers and spe4 is constraints. spe5 is only logged.
                        Variables.SPE.VEHICLE_MAP = spe2.values
                        Variables.SPE.PASSENGERS_MAP = spe3.values
                        Variables.SPE.PAYMENT_MAP = spe1.values
                        // Both payment maps are set from the same spe1 values.
                        Variables.SPE.INITIAL_PAYMENT_MAP = spe1.values
                        Variables.SPE.CONTRAINT_MAP = spe4.values
                        // These calls come after the maps are assigned because
                        // setDefaultPassengers() reads PASSENGERS_MAP.
                        updateVehicles()
                        setDefaultPassengers()
                        updatePayments()
                        addConstraints()
                        updateDestHint()
                    } else Utils.loge(
                        TAG,
                        "Erreur Spécificités : Impossible de récupérer les spécificités"
                    )
                } catch (e: Exception) {
                    Utils.loge(TAG, "Erreur Spécificités : " + e.message)
                }
            }

            override fun onError(anError: ANError) {
                Utils.loge(
                    TAG,
                    "ERREUR Spécificités : Impossible de récupérer les spécificités"
                )
            }
        })
    }

    /**
     * The first passenger entry is the default. When the list is empty, specifPassengers is left
     * unassigned and the "unavailable" text is shown instead.
     */
    private fun setDefaultPassengers() {
        if (Variables.SPE.PASSENGERS_MAP.isNotEmpty()) {
            specifPassengers = Variables.SPE.PASSENGERS_MAP[0]
            setPassengers(specifPassengers.getLabel())
        } else setPassengers(getString(fr.alloangerstaxi.android.R.string.unavailable))
    }

    /**
     * Unchecks every constraint and detaches the adapter and layout manager, so addConstraints()
     * rebuilds the list from an unchecked state.
     */
    private fun reinitConstraints() {
        for (i in 0 until Variables.SPE.CONTRAINT_MAP.size) {
            Variables.SPE.CONTRAINT_MAP[i].setChecked(false)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_constraints)
        recyclerView?.adapter = null
        requireView().findViewById<RecyclerView>(R.id.recycler_constraints)?.layoutManager = null
        this.addConstraints()
    }

    /**
     * Resets every user choice of the trip form: constraints, vehicle type, passengers, price and
     * comment.
     */
    private fun reinitTripInterface() {
        reinitConstraints()
        selectVehicleType(null)
        setDefaultPassengers()
        priceId = null
        // Throws if the comment field is not in the view.
        requireView().findViewById<AppCompatEditText>(R.id.comment)!!.setText("")
    }

    /**
     * Fetches favorites and stores them in the local database. launch() calls this only when the
     * local database has no places.
     */
    private fun getFavorites() {
        Utils.logw(TAG, "Récupération des favoris...")
        val builder = Network.Builder.get(URL.FAVORITES)
            .setTag(UrlTag.FAVORITES)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
        Network.request(builder).getAsJSONArray(object : JSONArrayRequestListener {
            override fun onResponse(response: JSONArray) {
                try {
                    // getString/getInt throw on a missing field. This stops the loop, and the
                    // entries added before it stay in the database.
                    for (i in 0 until response.length()) {
                        val placeModel = PlaceModel()
                        val obj = response.getJSONObject(i)
                        placeModel.setId(obj.getInt("id"))
                        placeModel.setPlaceId(obj.getString("placeId"))
                        placeModel.setGivenName(obj.getString("name"))
                        placeModel.setNumber(obj.getString("number"))
                        placeModel.setStreet(obj.getString("street"))
                        placeModel.setCity(obj.getString("city"))
                        placeModel.setZipCode(obj.getString("zipcode"))
                        placeModel.setLatitude(obj.getDouble("latitude"))
                        placeModel.setLongitude(obj.getDouble("longitude"))
                        mDatabase?.addPlace(placeModel)
                    }
                    Utils.loge(
                        TAG,
                        "Favorites size : ${mDatabase?.getAllPlaces()?.size}"
                    )
                } catch (e: Exception) {
                    Utils.loge(
                        TAG,
                        "ERREUR GET FAVORIS : Impossible de récupérer la liste des favoris"
                    )
                }
            }

            override fun onError(anError: ANError) {
                Utils.loge(
                    TAG,
                    "ERREUR GET FAVORIS : Impossible de récupérer la liste des favoris"
                )
            }
        })
    }

    /**
     * Matches on the exact label and returns the first match, or null when none matches.
     */
    private fun getSpePassengersFromText(passengers: String): Spe.Value? {
        for (value in Variables.SPE.PASSENGERS_MAP) {
            if (value.getLabel() == passengers) return value
        }
        return null
    }

    private fun getSpeVehicleFromId(id: Int): Spe.Value? {
        // Values without an id are skipped and never match.
        for (value in Variables.SPE.VEHICLE_MAP) {
            if (value.getId() != null) {
                if (value.getId() == id) return value
            }
        }
        return null
    }

    private fun setPassengers(text: String) {
        requireView().findViewById<MaterialTextView>(R.id.text_passengers)?.text = text
        // The header shows a text derived from the same passenger label.
        mHeaderPassengersText?.text = Utils.getHeaderPassengerText(text)
    }

    /**
     * A logged-in user gets data loading and trip tracking. Any other user gets the map and the
     * booking panels hidden and locked.
     */
    fun launch() {
        if (Variables.IS_LOGGED_IN) {
            // Récupération du regId
            getRegId()

            // Récupération des favoris de l'utilisateur depuis le Web Service si pas dans la BDD locale
            if (mDatabase?.getAllPlaces().isNullOrEmpty()) getFavorites()
            else Utils.logd(TAG, "La BDD locale contient des favoris, pas de récupération")

            // Fin de la dernière course à afficher
            if (BaseActivity.mPreferences.getString("last_trip", "") != "") Variables.BASE_ACTIVITY.showEndTripDialog()

            // Mise à jour du drawer menu
            val updateMenuIntent = Intent()
            updateMenuIntent.action = "fr.alloangerstaxi.android.updateDrawer"
            Variables.BASE_ACTIVITY.sendBroadcast(updateMenuIntent)

            mSearchbar?.setVisible()

            // Suivi de la course
            val lastTrip = BaseActivity.mPreferences.getString("current_trip", "")
            // getString can return null, so both null and "" mean there is no trip in progress.
            // Without a trip, the trip-state thread is started and the stored trip is cleared.
            if (lastTrip != null && lastTrip != "") followTrip(lastTrip, true)
            else runCheckCommingTripsState(false, "")

        }
        else {
            requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility = GONE
            requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow)?.alpha = 0f
            // Removes everything drawn on the map for a user who is not logged in.
            mMap?.clear()
            requireView().findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = GONE
            // The panel is hidden, and touch is disabled so it cannot be dragged back open.
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = PanelState.HIDDEN
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = false
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.shadowHeight = 0
            // This flag is cleared together with the hidden controls so that the map ignores
            // touches while the user is logged out.
            mIsMapTouchEnabled = false
            mToolbar?.setHidden()
            mSearchbar?.setHidden()
            mSearchbar?.fastHide()
        }
    }

    private fun runCheckCommingTripsState(addCommand: Boolean?, trip: String) {
        // Stores the trip before the thread is checked. launch() reads "current_trip" to resume a
        // trip, so calling this with "" clears any stored trip.
        BaseActivity.mPreferences.edit().putString("current_trip", trip).apply()
        try {
            // Starts a new CheckCommingTripsStateThread only when there is none or the last one
            // has finished. A running thread is reused, so the command below reaches that thread.
            if (MainApplication.getInstance()?.getCheckCommingTripsStateThread() == null ||
                 !MainApplication.getInstance()?.getCheckCommingTripsStateThread()?.isAlive!!) {
                Utils.logw(TAG, "Démarrage du thread CheckCommingTripsStateThread...")
                MainApplication.getInstance()?.setCheckCommingTripsStateThread(CheckCommingTripsStateThread())
                MainApplication.getInstance()?.getCheckCommingTripsStateThread()?.start()
            }
            else Utils.logw(TAG, "CheckCommingTripsStateThread est déjà en cours d'exécution")
            // Passing null is treated like false, so no command is added.
            if (addCommand == true) MainApplication.getInstance()?.getCheckCommingTripsStateThread()!!.addCommand()
        }
        catch (e: IllegalStateException) { Utils.loge(TAG, "Impossible de démarrer le thread CheckCommingTripsStateThread : CheckCommingTripsState est déjà en cours d'exécution") }
        catch (e: java.lang.Exception) { Utils.loge(TAG, "Impossible de démarrer le thread CheckCommingTripsStateThread : " + e.message) }
    }

    internal fun runRadarThread() {
        // Starts a radar thread only when there is none or the previous one has finished. A Thread
        // object cannot be started twice, so a new RadarThread is created each time instead of
        // restarting the old one.
        if (!Variables.IS_LOGGED_IN && "towncabs" == "citycabs") {
            Utils.logw(TAG, "City Cabs ne peut pas afficher les taxis si l'utilisateur n'est pas connecté")
            stopRadarThread()
            return
        }
        try {
            if (MainApplication.getInstance()?.getRadarThread() == null ||
                 !MainApplication.getInstance()?.getRadarThread()?.isAlive!!) {
                Utils.logw(TAG, "Démarrage du thread radarThread...")
                MainApplication.getInstance()?.setRadarThread(RadarThread())
                MainApplication.getInstance()?.getRadarThread()?.start()
            }
        }
        catch (e: IllegalStateException) { Utils.loge(TAG, "Impossible de démarrer le thread radarThread : radar est déjà en cours d'exécution") }
        catch (e: java.lang.Exception) { Utils.loge(TAG, "Impossible de démarrer le thread radarThread : " + e.message) }
    }

    fun requestRadarThread(inCommand: Boolean = false, placeModel: PlaceModel? = null) {
        try {
            // A request made while the radar thread is missing or finished is dropped without any
            // log.
            if (MainApplication.getInstance()?.getRadarThread() != null &&
                MainApplication.getInstance()?.getRadarThread()?.isAlive!!) {
                val radarMessage = RadarMessage()
                radarMessage.setInCommand(inCommand)
                radarMessage.setPlaceModel(placeModel)
                MainApplication.getInstance()?.getRadarThread()?.requestRadar(radarMessage)
            }
        }
        catch (e: java.lang.Exception) { Utils.loge(TAG, "requestRadarThread erreur : " + e.message) }
    }

    /**
     * Shutdown is requested through the thread's command queue instead of interrupting it. The
     * thread stays registered, so runCheckCommingTripsState() starts a new one only after this one
     * has finished.
     */
    fun stopCheckCommingTripsState() {
        if (MainApplication.getInstance()?.getCheckCommingTripsStateThread() == null) return
        MainApplication.getInstance()
            ?.getCheckCommingTripsStateThread()?.getFromThreadCommands()?.add(Command(CommandType.CtShutdown, null))
    }

}
