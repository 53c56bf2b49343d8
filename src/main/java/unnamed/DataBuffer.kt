package unnamed

/** A buffer of samples waiting to be written: add one, count them, take them all out. */
interface DataBuffer<T> {
    fun add(item: T)
    fun size(): Int

    /** Removes and returns every buffered item, oldest first. */
    fun drain(): List<T>
}
