/*
 * Queue built from a chain of Segments, with _cur pointing at the active one. enqueue, dequeue and
 * close each loop: they delegate to that segment and compare-and-set _cur to its successor
 * whenever the segment signals it is finished. A failed CAS means another thread already moved
 * _cur, so the loop simply rereads it. singleConsumer is only passed on to the first segment,
 * which is built with 8.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal open class LockFreeQueue<E>(singleConsumer: Boolean) {
    @Volatile
    private var _cur: Any = Segment<E>(8, singleConsumer)

    @Suppress("UNCHECKED_CAST")
    fun enqueue(element: E): Boolean {
        while (true) {
            val cur = this._cur as Segment<E>
            // 0: added, 1: move on to the next segment and retry, 2: rejected
            when (cur.addLast(element)) {
                0 -> return true
                1 -> curUpdater.compareAndSet(this, cur, cur.next())
                2 -> return false
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun close() {
        while (true) {
            val cur = this._cur as Segment<E>
            // close returns only once the current segment reports closed; otherwise it advances
            // _cur and checks again.
            if (cur.isClosed()) return
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun dequeue(): E? {
        while (true) {
            val cur = this._cur as Segment<E>
            val result = cur.removeFirstOrNull()
            if (result !== Segment.REMOVED) return result as E
            curUpdater.compareAndSet(this, cur, cur.next())
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun size(): Int = (_cur as Segment<E>).size()

    companion object {
        val curUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue::class.java, Any::class.java, "_cur")
    }
}
