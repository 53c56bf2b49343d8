/*
 * Delivers an uncaught coroutine exception to the context's CoroutineExceptionHandler, or to
 * FallbackExceptionHandler when none is installed or the installed handler throws.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

object CoroutineErrors {
    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        try {
            context.get(CoroutineExceptionHandler.Key)?.let {
                it.handleException(context, exception)
                return
            }
        } catch (e: Throwable) {
            // The fallback gets both failures: the handler's exception as the cause and the
            // original exception as a suppressed one.
            FallbackExceptionHandler.handleException(context, combineExceptions(exception, e))
            return
        }

        FallbackExceptionHandler.handleException(context, exception)
    }

    @JvmStatic
    fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
        // Identity check, so a handler that rethrows the very same exception is not wrapped around
        // itself.
        if (originalException === thrownException) return originalException
        val handlerException = RuntimeException(
            "Exception while trying to handle coroutine exception", thrownException
        )
        handlerException.addSuppressed(originalException)
        return handlerException
    }
}
