/*
 * Holds one line segment's endpoints; from and to each overwrite one endpoint.
 */
package fr.calnofen.allexi.components.codeinput.model

class Underline(
    var fromX: Float,
    var fromY: Float,
    var toX: Float,
    var toY: Float
) {

    fun from(x: Float, y: Float) {
        fromX = x
        fromY = y
    }

    fun to(x: Float, y: Float) {
        toX = x
        toY = y
    }
}
