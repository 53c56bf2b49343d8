/*
 * Keeps a doubly linked chain of nodes whose next and prev links are volatile and are set directly
 * or through field updaters. A closed marker stored in next reads as no next node. Removed nodes
 * stay in the chain until unlink runs, and the live-neighbour lookups walk past them.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

public abstract class LinkedListNode<N : LinkedListNode<N>>(
    prev: N?
) {

    @Volatile
    private var _next: Any? = null

    @Volatile
    private var _prev: Any? = prev

    val prev: N?
        get() = _prev as N?

    fun findPrevLive(): N? {
        var node = prev
        while (node != null && node.isRemoved) {
            node = node._prev as N?
        }
        return node
    }

    val isTail: Boolean get() = next == null

    val next: N?
        get() = nextValueOf(this).let {
            if (it === ClosedMarker.getClosedState()) null else it as N
        }

    fun findNextLive(): N {
        var node = next!!
        while (node.isRemoved) {
            node = node.next!!
        }
        return node
    }

    /**
     * Relinks the nearest live neighbours around this node and repeats if either neighbour was
     * removed meanwhile; it needs an unbroken next chain, since findNextLive throws on a missing
     * link.
     */
    fun unlink() {
        do {
            val prev = findPrevLive()
            val next = findNextLive()
            next._prev = prev
            prev?._next = next
        } while (next.isRemoved || prev != null && prev.isRemoved)
    }

    protected abstract val isRemoved: Boolean

    protected fun clearNext() {
        PREV_UPDATER.lazySet(this, null)
    }

    protected val nextRaw: Any? get() = _next

    /**
     * Sets next only while it is still null, so a node gains a successor at most once.
     */
    protected fun casNext(value: N): Boolean = NEXT_UPDATER.compareAndSet(this, null, value)

    companion object {
        val NEXT_UPDATER: AtomicReferenceFieldUpdater<LinkedListNode<*>, Any> = AtomicReferenceFieldUpdater.newUpdater(
            LinkedListNode::class.java, Any::class.java, "_next"
        )
        val PREV_UPDATER: AtomicReferenceFieldUpdater<LinkedListNode<*>, Any> = AtomicReferenceFieldUpdater.newUpdater(
            LinkedListNode::class.java, Any::class.java, "_prev"
        )

        fun <N : LinkedListNode<N>> nextValueOf(node: LinkedListNode<N>): Any? = node.nextRaw

    }
}
