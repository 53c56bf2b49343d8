/*
 * Resumes a wrapped continuation while swapping thread-context elements around the call. The
 * constructor adds NoopContextElement to the context when it is missing, and saveThreadState
 * stores a context and old-value pair for the current thread. afterResume first restores and drops
 * any stored pair, then installs the continuation's context around resumeWith.
 */
package unnamed

internal class UndispatchedCoroutine<in T>(
    context: CoroutineContext,
    uCont: Continuation<T>
) : ScopedContinuation<T>(if (context[NoopContextElement] == null) context + NoopContextElement else context, uCont) {

    /**
     * Each thread keeps its own pair, and null means nothing is saved.
     */
    private var savedState: ThreadLocal<Pair<CoroutineContext, Any?>?> = ThreadLocal()

    override fun afterResume(state: Any?) {
        savedState.get()?.apply {
            restoreThreadContext(first, second)
            savedState.set(null)
        }
        val result = ResultUtils2.recoverResult(state, uCont)
        val context = uCont.context
        val oldValue = updateThreadContext(context, null)
        val contState = if (oldValue !== NO_THREAD_ELEMENTS) updateUndispatchedCompletion(uCont, context, oldValue) else null
        try {
            uCont.resumeWith(result)
        } finally {
            // Restore here only when no undispatched completion was found, or when that completion
            // still held a saved pair, which this call clears.
            if(contState == null || contState.clearSavedState())
                restoreThreadContext(context, oldValue)
        }
    }

    /**
     * Returns true only when a pair was present, and drops it in that case.
     */
    fun clearSavedState():Boolean = when (savedState.get()) {
        null -> false
        else -> {
            savedState.set(null)
            true
        }
    }

    fun saveThreadState(context: CoroutineContext, oldValue: Any?) {
        savedState.set(context to oldValue)
    }
}
