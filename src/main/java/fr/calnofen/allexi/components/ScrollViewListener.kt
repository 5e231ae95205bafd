/*
 * Callback invoked when a scrolling view reaches its bottom.
 */
package fr.calnofen.allexi.components

interface ScrollViewListener {

    fun bottomReached()
}
