/*
 * Builder functions start coroutines in a scope, and a suspending call runs a block in another
 * context. async and launch merge the scope's context with the given one, choose a lazy or eager
 * coroutine object by start.isLazy, start it, and return it as the handle. withContext chooses one
 * of three ways to run the block by comparing the merged context with the caller's.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun <T> async(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): SuspendableSource<T> {
    val newContext = newCoroutineContext(scope, context)
    // With a lazy start, the block is also passed to the coroutine's constructor; in both cases
    // initialize receives the start mode, the coroutine as receiver, and the block.
    val coroutine = if (start.isLazy) LazyDeferredScope(newContext, block) else DeferredScope(newContext, true)
    coroutine.initialize(start, coroutine, block)
    return coroutine
}


fun launch(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): ContextKey {
    val newContext = newCoroutineContext(scope, context)
    val coroutine = if (start.isLazy) LazyJob(newContext, block) else ExceptionHandlingJob(newContext, true)
    coroutine.initialize(start, coroutine, block)
    return coroutine
}


suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
    return suspendCoroutineUninterceptedOrReturn sc@{ uCont ->
        val oldContext = uCont.context
        val newContext = oldContext.addContext(context)
        newContext.cancelOwned()
        // same context: run the block in place
        if (newContext === oldContext) {
            val coroutine = ScopeCoroutine(newContext, uCont)
            // The lambda returns whatever startUndispatchedOrReturn gives, so the caller either
            // gets the block's value at once or suspends.
            return@sc coroutine.startUndispatchedOrReturn(coroutine, block)
        }
        // same interceptor: run undispatched with the new context's thread state
        if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            val coroutine = UndispatchedCoroutine(newContext, uCont)
            // The new context's thread state is installed while the block runs on the current
            // thread, and the finally block restores it even if the block throws or suspends.
            val oldValue = updateThreadContext(newContext, null)
            try {
                return@sc coroutine.startUndispatchedOrReturn(coroutine, block)
            } finally {
                restoreThreadContext(newContext, oldValue)
            }
        }
        // other interceptor: dispatch the block and wait for its result
        val coroutine = DispatchedCoroutine(newContext, uCont)
        block.startCoroutineCancellable(coroutine, coroutine)
        coroutine.getResult()
    }
}
