package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.welremex.tessa.demo.databinding.RowCountriesBinding
import fr.calnofen.allexi.model.CountriesModel
import java.util.Locale

/**
 * Spinner of the countries with their dial code, for the phone number. A null list shows nothing.
 * The closed spinner and the drop-down use the same row.
 */
class CountriesAdapter(private val context: Context, private val countries: List<CountriesModel>?) : BaseAdapter() {

    override fun getCount(): Int = countries?.size ?: 0

    override fun getItem(position: Int): CountriesModel? = countries?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is bound again; otherwise a new one is inflated.
        val binding = if (convertView == null)
            RowCountriesBinding.inflate(LayoutInflater.from(context), parent, false)
        else
            RowCountriesBinding.bind(convertView)
        val country = countries?.get(position)
        binding.countryCode.text = country?.dialCode
        binding.countryName.text = country?.name
        setFlag(context, binding.countryImage, country)
        return binding.root
    }

    companion object {
        /**
         * Shows the drawable flag_<iso code> ("flag_fr") when the app has one, and hides the image
         * otherwise.
         */
        fun setFlag(context: Context, image: ImageView, country: CountriesModel?) {
            val name = "flag_" + (country?.number ?: "").lowercase(Locale.ROOT)
            val res = context.resources.getIdentifier(name, "drawable", context.packageName)
            if (res != 0) {
                image.setImageResource(res)
                image.visibility = View.VISIBLE
            } else {
                image.visibility = View.GONE
            }
        }
    }
}
