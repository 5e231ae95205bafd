/*
 * Lazily reads MainApplication.prefs on first access, throwing if onCreate has not set it yet.
 */
package fr.calnofen.allexi.main

import fr.calnofen.allexi.components.Prefs

val prefs: Prefs by lazy {
    MainApplication.prefs!!
}
