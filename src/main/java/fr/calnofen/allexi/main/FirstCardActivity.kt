package fr.calnofen.allexi.main

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welremex.tessa.demo.databinding.ActivityFirstCardBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.CountriesAccountAdapter
import fr.calnofen.allexi.model.CountriesModel
import fr.calnofen.allexi.utils.CountriesUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.util.Calendar
import java.util.Locale

/**
 * Asked before the first card of a user who is not yet an AkosCB user: birth date, country of
 * residence and nationality. Returns RESULT_OK with the extras "birthDate" (ms), "country" and
 * "nationality" (ISO codes, e.g. "FR"), which CreditCardsActivity saves before opening
 * AddCreditCardActivity; leaving in any other way returns RESULT_CANCELED.
 */
class FirstCardActivity : AppCompatActivity() {

    private val countriesUtil by lazy { CountriesUtils() }

    private lateinit var binding: ActivityFirstCardBinding

    private var mCountriesList: List<CountriesModel>? = null
    private var mNationalitiesList: List<CountriesModel>? = null

    // Set only once a date has been picked.
    private var birthDate: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFirstCardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.buttonCancel.setOnClickListener { finish() }

        // Both spinners start on the device's country.
        mCountriesList = countriesUtil.getCountries()
        binding.countries.adapter = CountriesAccountAdapter(this, mCountriesList)
        binding.countries.setSelection(countriesUtil.getCountryPosition(mCountriesList, Locale.getDefault().country))

        mNationalitiesList = countriesUtil.getCountries()
        binding.nationality.adapter = CountriesAccountAdapter(this, mNationalitiesList)
        binding.nationality.setSelection(countriesUtil.getCountryPosition(mNationalitiesList, Locale.getDefault().country))

        // The date comes only from the picker, never from the keyboard.
        binding.birthDate.isFocusable = false
        binding.birthDate.addTextChangedListener(LoginTextWatcher(binding.birthDate, 0))
        binding.birthDate.setOnClickListener { showDatePicker() }

        binding.buttonAction.setOnClickListener { validate() }
    }

    private fun showDatePicker() {
        val calendar = birthDate ?: Calendar.getInstance()
        val dialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val picked = Calendar.getInstance()
                picked.set(year, month, dayOfMonth, 0, 0, 0)
                picked.set(Calendar.MILLISECOND, 0)
                birthDate = picked
                binding.birthDate.setText(Utils.calendarToRealStrDate(picked))
            },
            calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
        )
        // A birth date lies in the past.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    private fun validate() {
        val date = birthDate
        if (date == null) {
            binding.birthDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
            binding.birthDate.startAnimation(Utils.shakeError())
            return
        }

        val data = Intent().apply {
            putExtra(Variables.AKOSCB.BIRTH_DATE, date.timeInMillis)
            putExtra(Variables.AKOSCB.COUNTRY, mCountriesList?.getOrNull(binding.countries.selectedItemPosition)?.number)
            putExtra(Variables.AKOSCB.NATIONALITY, mNationalitiesList?.getOrNull(binding.nationality.selectedItemPosition)?.number)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
