/*
 * Stores a context as a left-leaning chain: each node holds one element plus everything added
 * before it in left, and the end of the chain is a plain element. Lookups and key removal walk
 * from the newest element back toward the oldest, while fold and toString visit elements oldest
 * first.
 */
package unnamed

import java.io.Serializable
import unnamed.CoroutineContext.Element
import unnamed.CoroutineContext.Key

class CombinedContext(
        val left: CoroutineContext,
        val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    /**
     * Used by toString's fold; the first element starts the string and later ones follow ", ", so
     * A then B gives "A, B".
     */
    private class ContextToStringJoiner : ((String, Element) -> String) {
        override fun invoke(acc: String, element: Element): String =
            if (acc.isEmpty()) element.toString() else "$acc, $element"
    }

    /**
     * Walks the other chain node by node and ends by checking its final left as an element; true
     * only if every element there is found here under its key with an equal value.
     */
    fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return contains(next as Element)
            }
        }
    }

    /**
     * The newest element is checked first, so a later element shadows an earlier one with the same
     * key.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Folding left before applying operation means elements are combined oldest first.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(left.fold(initial, operation), element)



    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A match on this node drops only this element and returns the untouched left chain.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing was removed keeps identity, and an emptied left
            // collapses to the bare element.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    fun contains(element: CoroutineContext.Element): Boolean =
        get(element.key) == element

     fun size(): Int {
        var cur = this
        // Starts at 2 because the shortest chain is one element plus a non-combined left; a
        // combined left holding a and b gives 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }



    override fun equals(other: Any?): Boolean {
        // Equal size plus containment of this chain's elements is what makes two chains equal.
        return this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
            "[" + fold("", ContextToStringJoiner()) + "]"


}
