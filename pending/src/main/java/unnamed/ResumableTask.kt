/*
 * Delivers a task's stored result to a coroutine continuation. run() installs the continuation's
 * thread context, takes the state once, resumes with a failure, a cancellation or a success, then
 * restores the context, and taskContext.release() runs in every case. Any throwable from that
 * work, or from release, is wrapped and reported through handleFatalException instead of leaving
 * run(). Subclasses supply the state and the continuation, which must be a DelegatedContinuation.
 */
package unnamed

abstract class ResumableTask<T>(
    @JvmField
    public var resumeMode: Int
) : TaskBase() {

	open fun handleCancellation(takenState: Any?, cause: Throwable?) {}

	abstract fun takeState(): Any?

	abstract fun getContinuation(): TaskContinuation<T>

	open fun extractException(state: Any?): Throwable? = (state as? HandledFailure)?.cause

	@Suppress("UNCHECKED_CAST")
	open fun <T> castState(state: Any?): T = state as T

	fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
		// With both null there is nothing to report; when both exist, the release failure is
		// attached to the first as suppressed.
		if (exception == null && finallyException == null) return
		if (exception != null && finallyException != null) {
			exception.addSuppressed(finallyException)
		}
		// The !! cannot throw here, because the case where both are null has already returned.
		val cause = exception ?: finallyException!!
		val reason = WrappedError(
			"Fatal exception in coroutines machinery for $this. " +
				"Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
			cause
		)
		CoroutineErrors.handleCoroutineException(getContinuation().context, reason)
	}

	public final override fun run() {
		val taskContext = this.taskContext
		var fatalException: Throwable? = null
		try {
			val delegate = getContinuation() as DelegatedContinuation<T>
			val continuation = delegate.continuation
			val continuationContext = continuation.context
			val oldValue = ThreadContextUtils.updateThreadContext(continuationContext, delegate.state)
			val undispatchedCompletion = if (oldValue !== ThreadContextUtils.NO_THREAD_ELEMENTS)
				ContextUtils.updateUndispatchedCompletion(continuation, continuationContext, oldValue)
			else null
			try {
				val context = continuation.context
				val state = takeState()
				val exception = extractException(state)
				// A failed state skips the job check, so its own exception is delivered even when
				// the job was cancelled.
				val job = if (exception == null && ResumeModes.isCancellableMode(resumeMode))
					context[CancellableJob.Key]
				else null
				if (job != null && !job.isActive) {
					val cause = job.cancellationException
					// The subclass sees the taken state before the continuation resumes with the
					// job's cancellation cause.
					handleCancellation(state, cause)
					continuation.resumeWith(Result.failure(cause))
				} else {
					if (exception != null) {
						continuation.resumeWith(Result.failure(exception))
					} else {
						continuation.resumeWith(Result.success(castState<T>(state)))
					}
				}
			} finally {
				if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
					ThreadContextUtils.restoreThreadContext(continuationContext, oldValue)
				}
			}
		} catch (e: Throwable) {
			fatalException = e
		} finally {
			val result = runCatching { taskContext.release() }
			handleFatalException(fatalException, result.exceptionOrNull())
		}
	}
}
