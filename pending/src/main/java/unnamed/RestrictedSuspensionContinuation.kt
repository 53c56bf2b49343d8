/*
 * Continuation base whose context is always EmptyCoroutineContext; construction throws
 * IllegalArgumentException when a non-null completion carries any other context.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public abstract class RestrictedSuspensionContinuation(completion: Continuation<Any?>?) : BaseContinuation(completion) {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    init {
        if (completion != null) {
            require(completion.context === EmptyCoroutineContext) { "Coroutines with restricted suspension must have EmptyCoroutineContext" }
        }
    }
}
