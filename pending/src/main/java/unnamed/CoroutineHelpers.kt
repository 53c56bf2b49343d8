package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Resumes this continuation with [ex] as a failure and rethrows it.
 */
fun Continuation<*>.resumeWithException(ex: Throwable) {
    // Resumes first and then throws, so both the continuation and the caller see the failure.
    resumeWith(Result.failure(ex))
    throw ex
}

/**
 * Resumes this continuation with [Unit] through a cancellable dispatch.
 * A failure is reported to [fatalCompletion] and rethrown.
 */
fun Continuation<Unit>.resumeWithUnitOrFail(fatalCompletion: Continuation<*>) {
    try {
        // A failure while dispatching goes to fatalCompletion, not to this continuation.
        intercepted().resumeCancellable(Result.success(Unit))
    } catch (e: Throwable) {
        fatalCompletion.resumeWithException(e)
    }
}

/**
 * Creates a coroutine from this function and starts it through a cancellable dispatch.
 * A failure is reported to [completion] and rethrown.
 */
fun <T> (suspend () -> T).resumeWithOrIgnore(completion: Continuation<T>) {
    try {
        // createCoroutineUnintercepted does not run the body. Resuming with Unit is what starts
        // it.
        val cont = createCoroutineUnintercepted(completion).intercepted()
        cont.resumeCancellable(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

/**
 * Creates a coroutine from this function with [receiver] and starts it through a cancellable dispatch.
 * [onCancellation] is handed to the cancellable resume. A failure is reported to [completion] and rethrown.
 */
fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>,
                                                          onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        val cont = createCoroutineUnintercepted(receiver, completion).intercepted()
        // A failure thrown while starting reaches completion and then propagates to the caller.
        cont.resumeCancellable(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}
