/*
 * Parses the bundled country JSON into CountriesModel objects sorted by name. It also finds a
 * country's index by ISO code, for example to preselect it in a list built from getCountries.
 */
package fr.calnofen.allexi.utils

import fr.calnofen.allexi.model.CountriesModel

import org.json.JSONArray

/**
 * The country list of the app's resources ({code, name, dial_code} items), as CountriesModel with
 * the ISO code in number, sorted by name like the sign-up screens.
 */
class CountriesUtils {

    /**
     * Null when the list can't be read.
     */
    fun getCountries(): List<CountriesModel>? {
        return try {
            // Any failure while reading or parsing, including one item missing a key, drops the
            // whole list and returns null.
            val root = JSONArray(Utils.readEncodedJsonString())
            val list = ArrayList<CountriesModel>()
            for (i in 0 until root.length()) {
                val item = root.getJSONObject(i)
                val model = CountriesModel()
                model.number = item.getString("code")
                model.name = item.getString("name")
                model.dialCode = item.getString("dial_code")
                list.add(model)
            }
            list.sortBy { it.name }
            list
        } catch (e: Exception) {
            Utils.loge(TAG, "Impossible de lire la liste des pays : ${e.message}")
            null
        }
    }

    /**
     * Position of the country whose ISO code is code (any case), 0 (the first country) when there
     * is none.
     */
    fun getCountryPosition(list: List<CountriesModel>?, code: String?): Int {
        if (list == null || code == null) return 0
        val position = list.indexOfFirst { code.equals(it.number, ignoreCase = true) }
        // indexOfFirst gives -1 when nothing matches, so an unknown code selects position 0, just
        // as a null list or a null code does.
        return if (position >= 0) position else 0
    }

    companion object {
        private const val TAG = "CountriesUtils"
    }
}
