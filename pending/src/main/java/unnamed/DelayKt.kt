@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Delays coroutine for a given time without blocking a thread and resumes it after a specified time.
 * This suspending function is cancellable.
 * With [Long.MAX_VALUE] it is never resumed by a timer and only ends on cancellation.
 */
suspend fun delay(timeMillis: Long) {
    // Zero or negative times return at once without suspending, so no cancellation check happens
    // here.
    if (timeMillis <= 0L) return // don't delay

    suspendCancellableCoroutine<Unit> {
        // With Long.MAX_VALUE nothing is scheduled, so only cancellation resumes the coroutine.
        if (timeMillis < Long.MAX_VALUE)
            it.context.getDelay().scheduleResumeAfterDelay(timeMillis, it)
    }
}

// --------------- implementation ---------------

/**
 * Returns the context's [ContinuationInterceptor] when it implements [Delay], otherwise [DefaultDelay].
 */
fun CoroutineContext.getDelay(): Delay {
    // Interceptors that do not implement Delay fall back to DefaultDelay.
    val delay = get(ContinuationInterceptor) as? Delay
    return delay ?: DefaultDelay
}
