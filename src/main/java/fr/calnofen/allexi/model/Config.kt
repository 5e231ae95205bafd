/*
 * Holds one optional flag, akosCBEnabled, which stays null until assigned.
 */
package fr.calnofen.allexi.model

class Config {
    var akosCBEnabled: Boolean? = null
}
