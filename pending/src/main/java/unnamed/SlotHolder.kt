package unnamed

/**
 * Slot in [BinaryHeap] that stores an integer [index] that it is located at in the heap.
 */
internal interface SlotHolder {
    var index: Int
    /**
     * The heap this slot currently belongs to, paired with index.
     */
    var adapter: BinaryHeap<*>
}
