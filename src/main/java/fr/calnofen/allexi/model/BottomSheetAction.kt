/*
 * Pairs a text label with an Int image value; both are mutable.
 */
package fr.calnofen.allexi.model

class BottomSheetAction(var txt: String, var img: Int)
