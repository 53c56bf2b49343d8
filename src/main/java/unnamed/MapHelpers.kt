package unnamed

import java.util.Collections

/**
 * Calculates the capacity of a hash map in order to hold the specified [expectedSize] of its entries without having to
 * grow the capacity. Negative sizes are returned unchanged.
 *
 * @param expectedSize The expected number of entries the map should contain without having to grow.
 *
 * @return Capacity needed for the HashMap to be able to hold [expectedSize] entries without having to grow.
 */
public inline fun mapCapacity(expectedSize: Int): Int {
    if (expectedSize < 0) return expectedSize
    return when {
        // Small sizes get one extra slot, for example 2 becomes 3.
        expectedSize < 3 -> expectedSize + 1
        // Divides by the 0.75 load factor and adds one, for example 12 becomes 17. Sizes of 2^30
        // and above return Int.MAX_VALUE.
        expectedSize < 1073741824 -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }
}

public fun <K, V> toSingletonMap(pair: Pair2<K, V>): Map<K, V> = Collections.singletonMap(pair.first, pair.second)

/**
 * Throws NoSuchElementException on an empty map. The result is an immutable single-entry map.
 */
public fun <K, V> Map<out K, V>.firstEntryAsMap(): Map<K, V> =
    with(entries.iterator().next()) { Collections.singletonMap(key, value) }
