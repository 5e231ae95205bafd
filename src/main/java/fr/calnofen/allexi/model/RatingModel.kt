/*
 * Mutable holder of one rating row; the rating starts at 0f.
 */
package fr.calnofen.allexi.model

/**
 * One rating row. A rating of 0 means not rated yet.
 */
class RatingModel {
    var id: String? = null
    var title: String? = null
    var rating: Float = 0f
}
