/*
 * Coroutine job with no result that passes any exception it fails with to the context's coroutine
 * exception handling.
 */
package unnamed

import kotlinx.coroutines.handleCoroutineException

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class)
internal open class ExceptionHandlingJob(
    parentContext: CoroutineContext,
    active: Boolean
) : AbstractCoroutine<Unit>(parentContext, true, active = active) {
    /**
     * Returning true marks the exception as handled.
     */
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}
