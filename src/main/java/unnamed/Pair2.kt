/*
 * Serializable two-value holder with value-based equality and destructuring. hashCode treats a
 * null member as 0, so equal pairs hash equally; for example, ("a", null) hashes to "a".hashCode()
 * * 31.
 */
package unnamed

import java.io.Serializable

class Pair2<A, B>(@JvmField val first: A, @JvmField val second: B) : Serializable {

    fun getFirstItem(): A = first

    fun getSecondItem(): B = second

    operator fun component1(): A = first

    operator fun component2(): B = second

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pair2<*, *>) return false
        if (first != other.first) return false
        if (second != other.second) return false
        return true
    }

    override fun hashCode(): Int {
        return (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "($first, $second)"
    }
}
