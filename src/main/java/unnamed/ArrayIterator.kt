/*
 * Iterates an array's elements from index 0 upward.
 */
package unnamed

import java.util.NoSuchElementException

/**
 * An iterator over the elements of array.
 */
class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        return try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so a failed next() leaves the position unchanged, and rethrows
            // as the NoSuchElementException that Iterator callers expect.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
