/*
 * Starts coroutines built from suspend lambdas. Each coroutine is created unintercepted, then
 * wrapped by its context's interceptor and resumed with Unit. The receiver variant binds a
 * receiver first, and coroutineSuspended exposes the suspension marker.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume

fun <T> (suspend () -> T).startCoroutineUnintercepted(completion: Continuation<T>) {
    val coroutine = createCoroutineUnintercepted(completion)
    coroutine.intercepted().resume(Unit)
}

fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>) {
    val coroutine = createCoroutineUnintercepted(receiver, completion)
    coroutine.intercepted().resume(Unit)
}

/**
 * Returns the [COROUTINE_SUSPENDED] marker.
 */
internal fun coroutineSuspended(): Any = COROUTINE_SUSPENDED
