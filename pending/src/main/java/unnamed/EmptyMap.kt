/*
 * A stateless, serializable, read-only map with no entries: every lookup misses, and its views are
 * the shared empty set and list.
 */
package unnamed

import java.io.Serializable

internal object EmptyMap : Map<Any?, Nothing>, Serializable {
    override val entries: Set<Map.Entry<Any?, Nothing>>
        get() = EmptySet
    override val keys: Set<Nothing>
        get() = EmptySet
    override val values: Collection<Nothing>
        get() = EmptyList

    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    /**
     * Zero agrees with the Map contract, where the hash is the sum of entry hashes.
     */
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null

    override val size: Int get() = 0
}
