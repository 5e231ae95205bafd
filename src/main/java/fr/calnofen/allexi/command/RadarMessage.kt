/*
 * Holds a radar result: an in-command flag and a place, both nullable.
 */
package fr.calnofen.allexi.command

import fr.calnofen.allexi.model.PlaceModel

class RadarMessage {
    var inCommand: Boolean? = null
    var placeModel: PlaceModel? = null

    override fun toString(): String {
        return "RadarMessage(inCommand=$inCommand, placeModel=$placeModel)"
    }
}
