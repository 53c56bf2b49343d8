/*
 * Starts suspendable blocks and delivers their outcome. a and b run a block with the completion's
 * context installed and restored around the call, then resume the wrapped completion with the
 * value or with a failure. c runs a block with this receiver object as its completion and returns
 * either e81.d() or the unwrapped state, or throws the stored exception.
 */
package unnamed

/**
 * Runs the block in the current thread with the completion's context applied and
 * resumes the completion directly unless the block suspended.
 */
fun <T> qs0<yx<T>, Any?>.a(completion: yx<T>) {
    val actualCompletion = m50.a(completion)
    val value = try {
        val context = completion.a()
        val oldValue = x03.c(context, null)
        try {
            (r73.c(this, 1) as qs0<yx<T>, Any?>).j(actualCompletion)
        } finally {
            // Restoring in finally puts the old context value back even when the block throws.
            x03.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.f(qe2.a(te2.a(e)))
        return
    }
    // e81.d() marks a suspended block, and resuming here as well would resume the completion a
    // second time.
    if (value !== e81.d()) {
        actualCompletion.f(qe2.a(value))
    }
}

/**
 * Same as [a] for a block that takes a receiver.
 */
fun <R, T> et0<R, yx<T>, Any?>.b(receiver: R, completion: yx<T>) {
    val actualCompletion = m50.a(completion)
    val value = try {
        val context = completion.a()
        val oldValue = x03.c(context, null)
        try {
            (r73.c(this, 2) as et0<R, yx<T>, Any?>).g(receiver, actualCompletion)
        } finally {
            x03.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.f(qe2.a(te2.a(e)))
        return
    }
    if (value !== e81.d()) {
        actualCompletion.f(qe2.a(value))
    }
}

fun <T, R> zk2<T>.c(receiver: R, block: et0<R, yx<T>, Any?>): Any? {
    val result: Any? = try {
        (r73.c(block, 2) as et0<R, yx<T>, Any?>).g(receiver, this)
    } catch (e: Throwable) {
        rs(e)
    }
    val returnValue: Any?
    if (result === e81.d()) {
        returnValue = e81.d()
    } else {
        val state = Y(result)
        // A state equal to j91.b is reported as e81.d(), the same as a direct suspension.
        if (state === j91.b) {
            returnValue = e81.d()
        } else {
            if (state is rs) {
                throw state.a
            }
            returnValue = j91.h(state)
        }
    }
    return returnValue
}
