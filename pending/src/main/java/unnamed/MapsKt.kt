package unnamed

/**
 * Returns an empty map for an empty receiver, a single-entry map for a receiver with one entry,
 * and the receiver itself otherwise.
 */
public fun <K, V> Map<K, V>.compact(): Map<K, V> = when (size) {
    0 -> emptyMap()
    1 -> toSingletonMap()
    else -> this
}

/**
 * Returns a new read-only map containing all key-value pairs from the original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<out K, V>.toMap(): Map<K, V> = when (size) {
    // Two or more entries are copied into a new LinkedHashMap, so later changes to the receiver do
    // not show in the result.
    0 -> emptyMap()
    1 -> toSingletonMap()
    else -> this.toMutableMap()
}

/**
 * Populates and returns the [destination] mutable map with key-value pairs from the specified collection of pairs.
 *
 * The operation is _terminal_.
 */
public fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMap(destination: M): M {
    // A later pair replaces an earlier pair with the same key.
    destination.putAllPairs(this)
    return destination
}

/**
 * Populates and returns the [destination] mutable map with key-value pairs from the specified array of pairs.
 *
 * The operation is _terminal_.
 */
public fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMap(destination: M): M {
    destination.putAllPairs(this)
    return destination
}

/**
 * Returns a [Map] containing key-value pairs provided by the specified collection of pairs of key and value.
 * The returned map preserves the entry iteration order of the original collection.
 *
 * The operation is _terminal_.
 */
public fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    // A Collection's size is known up front. That lets the map be presized, and the zero- and
    // one-element cases skip building a LinkedHashMap.
    if (this is Collection) {
        return when (size) {
            0 -> emptyMap()
            // Lists are indexed directly rather than creating an iterator.
            1 -> mapOf(if (this is List) this[0] else this.iterator().next())
            else -> toMap(LinkedHashMap<K, V>(mapCapacity(size)))
        }
    }
    // The size of other iterables is known only after filling, so the result is compacted
    // afterwards. Duplicate keys can leave it with a single entry.
    return toMap(LinkedHashMap<K, V>()).compact()
}

public fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Iterable<Pair<K, V>>) {
    for ((k, v) in pairs) {
        put(k, v)
    }
}

public fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Array<out Pair<K, V>>) {
    for ((k, v) in pairs) {
        put(k, v)
    }
}

/**
 * Returns an empty read-only map of specified type [K], [V].
 */
@Suppress("UNCHECKED_CAST")
public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

/**
 * Returns a new read-only map of given pairs.
 * The returned map preserves the entry iteration order of the original array.
 * If any of two pairs would have the same key the last one gets added to the map.
 */
public fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> =
        if (pairs.size > 0) pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMap()

/**
 * Converts this map to a [MutableMap].
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> {
    // Copies the entries, so the result does not follow later changes to the receiver.
    return LinkedHashMap<K, V>(this)
}
