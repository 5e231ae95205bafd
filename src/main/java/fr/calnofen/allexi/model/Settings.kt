/*
 * Holds feature switches and text settings with defaults used until overwritten:
 * destinationRequired, estimatePrice, showPath, showArrivalTime and fleet_position_enabled start
 * true, poiList and multiGroups false, and the text fields null.
 */
package fr.calnofen.allexi.model

class Settings {

    var destinationRequired: Boolean = true

    var estimatePrice: Boolean = true

    var poiList: Boolean = false

    var multiGroups: Boolean = false

    var showPath: Boolean = true

    var showArrivalTime: Boolean = true

    var places_excl: String? = null

    var keyword_airport: String? = null

    var keyword_train_station: String? = null

    var heureservicedebut: String? = null

    var heureservicefin: String? = null

    var fleet_position_enabled: Boolean = true

    /**
     * Nullable and private, read only through getActivationCompteParSMS.
     */
    private var activationCompteParSMS: Boolean? = false

    /**
     * Maps a null field to false, so callers always get a plain Boolean.
     */
    fun getActivationCompteParSMS(): Boolean {
        return if (activationCompteParSMS == null) false else activationCompteParSMS!!
    }

    override fun toString(): String {
        return "Settings(destinationRequired=$destinationRequired, estimatePrice=$estimatePrice, poiList=$poiList, multiGroups=$multiGroups, showPath=$showPath, showArrivalTime=$showArrivalTime, places_excl=$places_excl, keyword_airport=$keyword_airport, keyword_train_station=$keyword_train_station, heureservicedebut=$heureservicedebut, heureservicefin=$heureservicefin, fleet_position_enabled=$fleet_position_enabled, activationCompteParSMS=$activationCompteParSMS)"
    }

}
