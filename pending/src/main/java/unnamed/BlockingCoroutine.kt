/*
 * Runs a coroutine whose result is awaited by parking one thread: joinBlocking drains the optional
 * event loop, checks for completion and parks for the delay the loop reports, while
 * onCompletionUnpark wakes that thread. The event loop's use count is raised for the whole wait
 * and lowered in a finally block, so it stays balanced even when interruption throws.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

class BlockingCoroutine<T : Any?>(parentContext: CoroutineContext, private val blockedThread: Thread, private val eventLoop: EventLoop?) : AbstractCoroutine<T>(parentContext, true, true) {

    override val isScopedCoroutine: Boolean
        get() = true

    // Blocks until completion; throws InterruptedException if the thread is interrupted while waiting.
    @Suppress("UNCHECKED_CAST")
    fun joinBlocking(): T {
        timeSource()
        try {
            eventLoop?.incrementUseCount()
            try {
                while (true) {
                    if (Thread.interrupted()) {
                        val interruptedException = InterruptedException()
                        cancelCoroutine(interruptedException)
                        throw interruptedException
                    }
                    // The loop returns how long to park before its next event; without an event
                    // loop the thread parks until it is unparked.
                    val nanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
                    if (isCompleted) break
                    timeSource()
                    LockSupport.parkNanos(this, nanos)
                }
            } finally {
                eventLoop?.decrementUseCount()
            }
        } finally {
            timeSource()
        }
        // A CompletedExceptionally state is rethrown as its cause; any other state is cast and
        // returned as the result.
        val result = unboxState(state)
        (result as? CompletedExceptionally)?.let { throw it.cause }
        return result as T
    }

    override fun onCompletionUnpark(obj: Any?) {
        // Completion on the blocked thread itself needs no unpark, because that thread is running
        // rather than parked.
        if (Thread.currentThread() != blockedThread) {
            timeSource()
            LockSupport.unpark(blockedThread)
        }
    }
}
