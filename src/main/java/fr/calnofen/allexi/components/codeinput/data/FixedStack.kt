/*
 * A Stack that silently drops pushes once size reaches maxSize, which defaults to zero.
 */
package fr.calnofen.allexi.components.codeinput.data

import java.util.Stack

class FixedStack<T> : Stack<T>() {

    var maxSize = 0

    override fun push(item: T): T {
        // A push is stored only while size is below maxSize. Either way it returns the item, so
        // callers can't tell whether it was dropped.
        return if (maxSize > size)
            super.push(item)
        else
            item
    }
}
