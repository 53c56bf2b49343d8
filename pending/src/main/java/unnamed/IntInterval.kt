/*
 * Models an inclusive Int range with step 1, in which every empty range equals every other empty
 * range.
 */
package unnamed

/**
 * Represents an inclusive range for `Int`s (from [start] to [endInclusive]).
 */
internal class IntInterval(start: Int, endInclusive: Int) : IntProgressionBase(start, endInclusive, 1) {

    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean = other is IntInterval &&
        (isEmpty() && other.isEmpty() ||
            start == other.start && last == other.last)

    /**
     * Empty intervals such as 5..3 and 1..0 are equal, so they share -1; a non-empty 2..4 hashes
     * to 2*31+4 = 66.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else start * 31 + last

    override fun toString(): String = "" + start + ".." + last

    override operator fun contains(value: Int): Boolean = value in start..last

    companion object {
        /**
         * 1..0 has first > last, so isEmpty is true.
         */
        val EMPTY = IntInterval(1, 0)
    }
}
