/*
 * Declares a single callback, bottomReached, for implementers to handle.
 */
package fr.calnofen.allexi.components

interface WebViewScrollInterface {

    fun bottomReached()
}
