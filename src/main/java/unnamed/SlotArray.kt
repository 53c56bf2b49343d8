/*
 * Holds up to ten optional ints, with one bit in flags marking each slot that is set. Getters
 * return a per-slot default when a slot is unset, and mergeFrom overwrites only the slots that are
 * set in the source.
 */
package unnamed

class SlotArray {
    // bit i is set when values[i] holds a value
    private var flags: Int = 0
    private val values = IntArray(10)

    fun mergeFrom(other: SlotArray) {
        for (idx in 0 until 10) {
            if (other.hasValue(idx)) {
                setValue(idx, other.getValue(idx))
            }
        }
    }

    fun setValue(idx: Int, value: Int): SlotArray {
        // An index outside 0 to 9 is ignored, and this is still returned for chaining.
        if (idx in 0 until values.size) {
            flags = (1 shl idx) or flags
            values[idx] = value
        }
        return this
    }

    /**
     * Mask 0x2 is bit 1, so it tests slot 1, as 0x80 tests slot 7 and 0x10 tests slot 4.
     */
    val slot1
        get() = if ((flags and 0x2) != 0) values[1] else -1

    val slot7
        get() = if ((flags and 0x80) != 0) values[7] else 0xFFFF

    val slot4
        get() = if ((flags and 0x10) != 0) values[4] else 0x7FFFFFFF

    fun getSlot5OrDefault(maxReward: Int) =
        if ((flags and 0x20) != 0) values[5] else maxReward

    fun hasValue(idx: Int) = (flags and (1 shl idx)) != 0

    /**
     * The flag is not checked here, so an unset slot reads 0.
     */
    fun getValue(idx: Int) = values[idx]

    /**
     * Slots 1 and 7 set gives flags 0x82, so the count is 2.
     */
    val count: Int
        get() = Integer.bitCount(flags)

    companion object
}
