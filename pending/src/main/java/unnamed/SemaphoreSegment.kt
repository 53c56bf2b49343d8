/*
 * Segment in a linked chain of ConcurrentSegment nodes, holding a fixed block of
 * SEMAPHORE_SEGMENT_SIZE atomic slots. clearSlot writes the CLEARED_SLOT marker before calling
 * onSlotCleared, so the segment is notified only after the slot is marked.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

class SemaphoreSegment(
    id: Long,
    prev: SemaphoreSegment?,
    pointers: Int
) : ConcurrentSegment<SemaphoreSegment>(id, prev, pointers) {
    val slots = AtomicReferenceArray<Any?>(SEMAPHORE_SEGMENT_SIZE)

    override val maxSlots: Int get() = SEMAPHORE_SEGMENT_SIZE

    // Marks the slot as cleared and notifies the segment
    fun clearSlot(index: Int) {
        slots.set(index, CLEARED_SLOT)
        onSlotCleared()
    }

    override fun toString(): String = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}
