/*
 * Hands out request ids cyclically from 1 to 0xffffff, shared across threads through a
 * compare-and-set retry loop.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

class RequestIdGenerator {

    companion object {

        private val counter = AtomicInteger(1)

        fun nextId(): Int {
            while (true) {
                val current = counter.get()
                var next = current + 1
                // After 0xffffff is returned the counter wraps to 1, so 0 never appears.
                if (next > 0xffffff) {
                    next = 1
                }
                if (counter.compareAndSet(current, next)) {
                    return current
                }
            }
        }
    }
}
