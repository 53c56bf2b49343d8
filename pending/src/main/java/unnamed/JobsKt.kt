package unnamed

import java.util.concurrent.CancellationException

/**
 * Creates a [ConfigurableComponent] (job) with the specified optional [parent] context element.
 */
public fun createJob(parent: ContextKey? = null): ConfigurableComponent = ChildNode(parent)

/**
 * Does nothing when the context holds no job under ContextKey.
 */
public fun CoroutineContext.cancel(cause: CancellationException? = null)
{
    this[ContextKey]?.cancel(cause)
}
/**
 * Only throws if the context's job is no longer active; no job means no-op.
 */
public fun CoroutineContext.cancelChildren()
{
    this[ContextKey]?.ensureActive()
}

internal fun ContextKey.ensureActive()
{
    if (!isActive) throw getCancellationException()
}
