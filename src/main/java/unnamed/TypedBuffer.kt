package unnamed

import java.util.ArrayDeque

/**
 * A bounded buffer of one element type: when it holds capacity items, adding drops the oldest.
 * Thread-safe.
 */
open class TypedBuffer<T>(private val capacity: Int, val type: Class<T>) : DataBuffer<T> {
    private val items = ArrayDeque<T>()

    @Synchronized
    override fun add(item: T) {
        if (capacity > 0 && items.size >= capacity) {
            items.pollFirst()
        }
        items.addLast(item)
    }

    @Synchronized
    override fun size(): Int = items.size

    @Synchronized
    override fun drain(): List<T> {
        val result = ArrayList<T>(items)
        items.clear()
        return result
    }
}
