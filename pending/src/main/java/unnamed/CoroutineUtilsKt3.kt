package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public fun createScope(context: CoroutineContext): ContextHolder {
    val contextWithJob =
      if (context[ContextJob.Key] == null) {
        context + startJob()
      } else context
    return ContextScope(contextWithJob)
}

public suspend fun <R> runWithCompletion(
      block: suspend ContextHolder.() -> R
): R = suspendCoroutineUninterceptedOrReturn { completion ->
    // runs the block right away in a coroutine bound to the caller's continuation
    val coroutine = ScopedCoroutine(completion.context, completion)
    runUndispatched(coroutine, coroutine, block)
}
