/*
 * Extends Continuation2 for values of T with members to register a cancellation handler, resume
 * with an optional cancellation callback, and try or complete a resume.
 */
package unnamed

public interface CancellableContinuation<in T> : Continuation2<T> {
    public fun invokeOnCancellation(handler: (cause: Throwable) -> Unit)

    public fun tryResume(value: T, idempotent: Any?, onCancellation: ((cause: Throwable) -> Unit)?): Any?

    public fun fz.resumeUndispatched(value: T)

    public fun resume(value: T, onCancellation: ((cause: Throwable) -> Unit)?)

    public fun completeResume(token: Any)
}
