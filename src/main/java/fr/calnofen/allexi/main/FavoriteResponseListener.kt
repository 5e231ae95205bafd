/*
 * Turns the server's reply to an add-favorite request into a PlaceModel and stores it in the
 * fragment's local database. Gson fills the model first, and then the fields whose JSON keys
 * differ, or that come from elsewhere, are set by hand. placeId is copied from the model given
 * with the request, not from the reply, and name is cleared, with the reply's name going into
 * givenName.
 */
package fr.calnofen.allexi.main

import android.view.View
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.model.PlaceModel
import org.json.JSONObject

internal class FavoriteResponseListener(private val placeModel: PlaceModel, private val fragment: CommandFragment) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        val model = Gson().fromJson(response.toString(), PlaceModel::class.java)
        model.id = response.getInt("id")
        model.placeId = placeModel.placeId
        model.givenName = response.getString("name")
        model.number = response.getString("number")
        model.street = response.getString("street")
        model.city = response.getString("city")
        model.zipCode = response.getString("zipcode")
        model.latitude = response.getDouble("latitude")
        model.longitude = response.getDouble("longitude")
        model.name = null
        model.isFaved = true
        // When mDatabase is null the place is not saved and no message is shown.
        fragment.mDatabase?.addPlace(model)
    }

    override fun onError(anError: ANError) {
        fragment.activity?.findViewById<View>(android.R.id.content)?.let {
            SnackBar(it).show("Une erreur est survenue lors de l'ajout du favoris", Snackbar.LENGTH_SHORT)
        }
    }

}
