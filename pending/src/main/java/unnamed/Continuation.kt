/*
 * Callback contract that exposes a coroutine context and accepts a Result through resumeWith.
 */
package unnamed

public interface Continuation<in T> {
    public val context: CoroutineContext
    public fun resumeWith(result: Result<T>)
}
