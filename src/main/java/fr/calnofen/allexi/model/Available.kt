/*
 * Holds an item with an id, a name and its Spe.Value specificities, printed by toString.
 */
package fr.calnofen.allexi.model

class Available {
    var id: Int? = null

    var name: String? = null

    var specificities: Array<Spe.Value> = arrayOf()

    override fun toString(): String {
        return "Available(id=$id, name=$name, values=${specificities.joinToString()})"
    }

}
