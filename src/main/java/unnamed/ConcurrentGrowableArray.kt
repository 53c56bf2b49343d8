package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class ConcurrentGrowableArray<T>(initialLength: Int) {
    @Volatile
    private var array: AtomicReferenceArray<T> = AtomicReferenceArray(initialLength)

    operator fun get(index: Int): T? {
        // Reads the volatile field once so the bounds check and the get use the same array.
        val array = array // read current reference to array
        return if (index < array.length()) array.get(index) else null
    }

    @Synchronized
    operator fun set(index: Int, value: T) {
        val array = array // read current reference to array
        val length = array.length()
        if (index < length) {
            array[index] = value
        } else {
            // Grows to at least double the length: length 4 with index 10 gives 11, and with index
            // 5 gives 8.
            val newArray = AtomicReferenceArray<T>((index + 1).coerceAtLeast(length * 2))
            for (i in 0 until length) newArray[i] = array[i] // copy old
            newArray[index] = value // add new
            this.array = newArray // and use as the new array now
        }
    }

    fun size(): Int = array.length()

}
