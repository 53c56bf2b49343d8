/*
 * Top-level entry points that forward job creation, context cancellation, child cancellation and
 * the active check to JobFunctions, with null defaults.
 */
package unnamed

import java.util.concurrent.CancellationException

public fun startJob(parent: ContextKey? = null): ConfigurableComponent = JobFunctions.createJob(parent)

public fun cancelContinuation(context: CoroutineContext, cause: CancellationException? = null) {
    JobFunctions.cancel(context, cause)
}

public fun cancelOwned(context: CoroutineContext) {
    JobFunctions.cancelChildren(context)
}

public fun ContextKey.ensureActive() {
    JobFunctions.ensureActive(this)
}
