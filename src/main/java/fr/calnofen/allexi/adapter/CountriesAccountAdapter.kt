package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.welremex.tessa.demo.databinding.RowCountriesAccountBinding
import fr.calnofen.allexi.model.CountriesModel

/**
 * Spinner of the countries by name, for the country and the nationality of the account. A null
 * list shows nothing.
 */
class CountriesAccountAdapter(private val context: Context, private val countries: List<CountriesModel>?) : BaseAdapter() {

    override fun getCount(): Int = countries?.size ?: 0

    override fun getItem(position: Int): CountriesModel? = countries?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView == null)
            RowCountriesAccountBinding.inflate(LayoutInflater.from(context), parent, false)
        else
            RowCountriesAccountBinding.bind(convertView)
        val country = countries?.get(position)
        binding.countryName.text = country?.name
        CountriesAdapter.setFlag(context, binding.countryImage, country)
        return binding.root
    }
}
