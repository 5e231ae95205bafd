/*
 * Runs as soon as it is constructed. When the POI list setting is on and the departure place is
 * set with isPOI false, it opens PoiDialog. A place picked there replaces the departure and
 * refills the command fragment's search bar.
 */
package fr.calnofen.allexi.components

import fr.calnofen.allexi.components.MorePrecisionDialog.MorePrecisionInterface
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.dialog.PoiDialog
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class SearchPoi(
    private val commandFragment: CommandFragment,
    private var placeStart: PlaceModel?) {

    // More infos for departure address
    private val morePrecision: MorePrecisionInterface = object:
            MorePrecisionInterface {
        override fun onFinish(model: PlaceModel?, number: String?) {
            // A null model means no choice, so the departure and search bar stay unchanged.
            model?.let {
                placeStart = it
                commandFragment.setSearchBarFromPlaceModel(placeStart!!, true)
            }
        }
    }

    init {
        search()
    }

    private fun search() {

        if (!Variables.SPE.settings.poiList) {
            return
        }

        if (placeStart == null) {
            return
        }

        Utils.logw("SearchPoi", "isPOI = " + placeStart?.isPOI + " number = " + placeStart?.number)

        if (placeStart != null && !placeStart!!.isPOI) {
            showPoiDialog()
        }

    }

    private fun showPoiDialog() {
        PoiDialog(placeStart!!, morePrecision).show(Variables.BASE_ACTIVITY.supportFragmentManager, "dialog_poi")
    }

}
