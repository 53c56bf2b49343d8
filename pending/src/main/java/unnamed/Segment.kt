package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

abstract class Segment<S : Segment<S>>(
    /** The id of the segment. */
    val id: Long,
    prev: S?,
    pointers: Int
) : LinkedListNode<S>(prev) {

    /**
     * Low 16 bits count cleaned cells and the higher bits count pointers. The value equals size
     * only when no pointers remain and every cell is cleaned. For size 4 with one pointer it
     * starts at 65536 and reaches 4 after four cleanings and one decPointers. It must stay a
     * volatile Int for the updater.
     */
    @Volatile
    private var cleanedAndPointers: Int = pointers shl POINTERS_SHIFT

    /**
     * A number of cells in each segment.
     */
    abstract val size: Int

    /**
     * Increases the pointers counter and returns `true` if this segment is not logically removed;
     * returns `false` otherwise.
     */
    fun tryIncPointers(): Boolean {
        // The removal check and the increment must happen as one step, so the loop retries
        // whenever another thread changed the value first.
        while (true) {
            val cur = cleanedAndPointers
            // Is this segment logically removed?
            if (cur == size && !isTail) return false
            val upd = cur + (1 shl POINTERS_SHIFT)
            if (cleanedAndPointersUpdater.compareAndSet(this, cur, upd)) return true
        }
    }

    /**
     * Checks whether this segment is logically removed.
     * In other words, when [cleanedAndPointers] is [size] and it is not the tail segment.
     */
    override val isRemoved: Boolean get() = cleanedAndPointers == size && !isTail

    /**
     * Decrements the pointers counter and returns `true` if
     * this segment is logically removed; `false` otherwise.
     */
    fun decPointers(): Boolean {
        val updatedPointers = cleanedAndPointersUpdater.addAndGet(this, -(1 shl POINTERS_SHIFT))
        return updatedPointers == size && !isTail
    }

    /**
     * Increments [cleanedAndPointers] and invokes [remove] if all slots of this segment are cleaned.
     */
    fun onSlotCleaned() {
        val updCleanedAndPointers = cleanedAndPointersUpdater.incrementAndGet(this)
        if (updCleanedAndPointers == size && !isTail) {
            remove()
        }
    }

    companion object {
        private const val POINTERS_SHIFT = 16

        // The field is looked up by its name.
        @JvmField
        val cleanedAndPointersUpdater: AtomicIntegerFieldUpdater<Segment<*>> =
            AtomicIntegerFieldUpdater.newUpdater(Segment::class.java, "cleanedAndPointers")
    }
}
