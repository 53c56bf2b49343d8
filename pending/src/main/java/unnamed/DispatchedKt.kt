/*
 * Resumes a continuation by dispatching it, queueing it on the thread's unconfined event loop, or
 * running it in place. Only DirectStringable receivers take these paths; any other continuation
 * gets a plain resumeWith. On the dispatched and queued paths the converted state and resume mode
 * 1 are stored first, so the later run can read them.
 */
package unnamed

val UNDEFINED = TaggedSymbol("UNDEFINED")
private val REUSABLE_CLAIMED = TaggedSymbol("REUSABLE_CLAIMED")

/**
 * Resumes the execution of the corresponding coroutine passing [result] as the return value of the last suspension point.
 */
internal fun <T> Continuation2<T>.resumeCancellable(
    result: Any?,
    onCancellation: ((Throwable) -> Unit)? = null
) = when (this) {
    is DirectStringable -> {
        val state = StateConverter.toState(result, onCancellation)
        // When the dispatcher needs its own thread, the work is handed off and this call returns
        // without resuming.
        if (dispatcher.isDispatchNeeded(context)) {
            this._state = state
            resumeMode = 1
            dispatcher.dispatch(context, this)
        } else {
            val eventLoop = ThreadEventLoops.getOrCreateEventLoop()
            // With an unconfined loop already running on this thread, the resume is queued on it
            // instead of nesting another inline run.
            if (eventLoop.isUnconfinedLoopActive) {
                this._state = state
                resumeMode = 1
                eventLoop.dispatchUnconfined(this)
            } else {
                // Marks the loop as in use for the inline run; the finally block undoes this even
                // when resumption throws.
                eventLoop.incrementUseCount(true)
                try {
                    var handled = false

                    // A parent job that is no longer active turns the resume into a failure with
                    // its cancellation exception, after cancelCompletedResult receives the state.
                    context.get(ContextKey.Key)?.let { parent ->
                        if (!parent.isActive) {
                            val exception = parent.cancellationException
                            handled = true
                            cancelCompletedResult(state, exception)

                            this.resumeWith(Result2.wrap(ResultUtils.createFailure(exception)))
                        }
                    }

                    if (!handled) {
                        // Resume the delegate with its thread context elements installed
                        val delegate = continuation
                        val delegateContext = delegate.context
                        val oldValue = ThreadContexts.updateThreadContext(delegateContext, countOrElement)
                        val undispatchedCompletion = if (oldValue !== ThreadContexts.NO_THREAD_ELEMENTS) {
                            CoroutineContexts.updateUndispatchedCompletion(delegate, delegateContext, oldValue)
                        } else {
                            null
                        }
                        try {
                            continuation.resumeWith(result)
                        } finally {
                            // Restores the previous thread context unless an undispatched
                            // completion exists and its clearThreadContext returns false.
                            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                                ThreadContexts.restoreThreadContext(delegateContext, oldValue)
                            }
                        }
                    }
                    while (eventLoop.processUnconfinedEvent()){}
                } catch (e: Throwable) {
                    handleFatalException(e, null)
                } finally {
                    eventLoop.decrementUseCount(true)
                }
            }
        }
    }

    else -> resumeWith(result)
}
