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
 * Cancels each child of the context's job; the job itself stays active. No job means no-op.
 */
public fun CoroutineContext.cancelChildren()
{
    this[ContextKey]?.children?.forEach { it.cancel(null) }
}

internal fun ContextKey.ensureActive()
{
    if (!isActive) throw getCancellationException()
}
