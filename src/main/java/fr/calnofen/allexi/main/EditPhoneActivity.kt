/*
 * Lets the user change their mobile number and then requests a new SMS code for it. It loads
 * country entries from encoded JSON, sorts them by name, shows them in a spinner and preselects
 * the SIM's country. It also removes that country's dial code from the stored number before
 * showing it. When "next" is tapped, the input is checked, one leading zero is dropped and the
 * dial code is put in front. The result is saved under "mobile" and posted to the resend-SMS
 * endpoint, and a 200 status moves on to ConfirmSmsActivity. mCountriesList is both the adapter's
 * data and the source of the dial code, so spinner positions index it directly.
 */
package fr.calnofen.allexi.main

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.welremex.tessa.demo.databinding.ActivityEditPhoneBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.CountriesAdapter
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.model.CountriesModel
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale

/**
 * Implements Comparator so that the activity itself can be passed as the sort order in
 * getCountries.
 */
class EditPhoneActivity : AppCompatActivity(), Comparator<CountriesModel> {

    private lateinit var binding: ActivityEditPhoneBinding
    /**
     * Filled by getCountries and handed to the adapter as the same list, so spinner position i
     * maps to mCountriesList[i].
     */
    private var mCountriesList: MutableList<CountriesModel> = ArrayList()
    private val mPreferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // The stored value includes a dial code, which configureSpinnerCountries strips once the
        // spinner selection is known.
        binding.phone.setText(mPreferences.getString("mobile", ""))
        binding.phone.requestFocus()
        binding.phone.tag = "mobile"

        // The number is saved before the network call, so it stays changed even when the request
        // fails.
        findViewById<View>(R.id.button_next).setOnClickListener {
            if (isValid()) {
                val phone = getPhoneStr()
                mPreferences.edit().putString("mobile", phone).apply()
                resendActivation(phone)
            }
        }

        configureSpinnerCountries()
    }

    /**
     * Both checks run even when the first one fails, so a blank field with position 15 selected
     * shows two snackbars in a row; false is returned if either check failed.
     */
    private fun isValid(): Boolean {
        var isValid = true
        if (binding.phone.text?.isBlank() == true) {
            SnackBar(findViewById(android.R.id.content)).show("Veuillez entre un numéro de téléphone", -1)
            binding.phone.requestFocus()
            isValid = false
        }
        // The country at spinner position 15 requires exactly nine digits
        if (binding.spinnerCountries.selectedItemPosition == 15 && binding.phone.text?.length != 9) {
            SnackBar(findViewById(android.R.id.content)).show("Veuillez entre un numéro de téléphone valide", -1)
            binding.phone.requestFocus()
            isValid = false
        }
        return isValid
    }

    /**
     * Only one leading zero is removed, and the field is updated to match. For example, with a
     * dial code of "+33", the input "0612345678" becomes "612345678" in the field and
     * "+33612345678" is returned.
     */
    private fun getPhoneStr(): String {
        var phone = binding.phone.text.toString()
        if (phone.isNotBlank() && phone[0] == '0') {
            phone = phone.substring(1)
            binding.phone.setText(phone)
        }
        return mCountriesList[binding.spinnerCountries.selectedItemPosition].dialCode + phone
    }

    private fun configureSpinnerCountries() {
        val list = getCountries()
        val countriesAdapter = CountriesAdapter(this, list)
        binding.spinnerCountries.apply {
            adapter = countriesAdapter
            // The selection must be set before the stripping below, because that step reads
            // selectedItemPosition.
            setSelection(getSimCountryPosition(list))
        }

        if (list != null) {
            // Remove the selected country's dial code from the saved number
            val dialCode = list[binding.spinnerCountries.selectedItemPosition].dialCode
            val dialCodeCount = dialCode.length
            if (binding.phone.text.toString().isNotEmpty()) {
                // Compares the first dialCode.length characters of the saved number with the dial
                // code. For example, "+33612345678" with "+33" leaves "612345678".
                val subDialCode = binding.phone.text.toString().substring(0, dialCodeCount)
                if (subDialCode == dialCode) {
                    binding.phone.setText(binding.phone.text.toString().substring(dialCodeCount))
                }
            }
        }
    }

    /**
     * Returns the index of the first entry whose "code" value equals the upper-cased SIM country
     * ISO. Returns 0 when there is no telephony service, the list is null or nothing matches.
     */
    private fun getSimCountryPosition(countries: List<CountriesModel>?): Int {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (tm != null && countries != null) {
            val countryIso = tm.simCountryIso.uppercase(Locale.getDefault())
            for (i in countries.indices) {
                if (countries[i].number == countryIso.uppercase(Locale.getDefault())) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * Any read or parse failure returns null, so the adapter is given null; entries added before
     * the failure remain in mCountriesList.
     */
    private fun getCountries(): List<CountriesModel>? {
        try {
            val json = Utils.readEncodedJsonString()
            val root = JSONArray(json)
            for (i in 0 until root.length()) {
                val countryJson = root.getJSONObject(i)
                val model = CountriesModel()
                model.number = countryJson.getString("code")
                model.name = countryJson.getString("name")
                model.dialCode = countryJson.getString("dial_code")
                mCountriesList.add(model)
            }
            // Sorting must finish before the list is returned, so that adapter positions and
            // getSimCountryPosition indices agree.
            Collections.sort(mCountriesList, this)
            return mCountriesList
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * CLEAR_TOP brings back an existing ConfirmSmsActivity and clears the activities above it;
     * finish then removes this screen.
     */
    private fun openConfirmSms(phone: String) {
        Intent(this, ConfirmSmsActivity::class.java).apply {
            putExtra("phone", phone)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
        finish()
    }

    private fun resendActivation(phone: String) {
        Utils.logd(TAG, "resendActivation : Phone = $phone")
        // When no id has been stored, -1 is sent as userId.
        val id = mPreferences.getInt("usr_id", -1)
        val builder = Network.Builder.post(URL.RESEND_SMS)
            .setTag(UrlTag.RESEND_SMS)
            .setContentType("multipart/form-data")
            .addBodyParameter("userId", id.toString())
            .addBodyParameter("phone", phone)

        Network.request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                try {
                    // The status code is read from the JSON body, not from the HTTP response. Any
                    // value other than 200, 400 or 403 gives the user no feedback.
                    when (response.getInt("statusCode")) {
                        HttpURLConnection.HTTP_OK -> {
                            SnackBar(findViewById(android.R.id.content)).show("Le SMS à correctement été envoyé", 0)
                            openConfirmSms(phone)
                        }
                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            Utils.loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                            SnackBar(findViewById(android.R.id.content)).show("ERREUR : Le numéro de téléphone est vide ou incorrect", 0)
                        }
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            Utils.loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                            SnackBar(findViewById(android.R.id.content)).show("ERREUR : vous avez atteint la limite d'envoi de SMS", 0)
                        }
                    }
                } catch (e: JSONException) {
                    Utils.loge(TAG, "Erreur, impossible de renvoyer le code SMS : ${e.message}")
                    SnackBar(findViewById(android.R.id.content)).show("ERREUR : Impossible de renvoyer le code SMS", 0)
                }
            }

            // A transport failure only shows a snackbar, and the number saved earlier is kept.
            override fun onError(anError: ANError) {
                SnackBar(findViewById(android.R.id.content)).show("ERREUR : Impossible de renvoyer le code SMS", 0)
            }
        })
    }

    /**
     * Uses plain String.compareTo, so names are ordered by UTF-16 code unit and case-sensitively,
     * not by locale rules.
     */
    override fun compare(lhs: CountriesModel, rhs: CountriesModel): Int {
        return lhs.name.compareTo(rhs.name)
    }

    companion object {
        private const val TAG = "EditPhoneActivity"
    }
}
