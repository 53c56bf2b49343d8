/*
 * Implements SuspendableSource by returning the inherited t() result, cast unchecked to T, from
 * awaitValue.
 */
package unnamed

@PublishedApi internal open class DeferredScope<T>(
    parentContext: dz,
    active: Boolean
) : j<T>(parentContext, true, active), SuspendableSource<T> {


    @Suppress("UNCHECKED_CAST")
    override suspend fun awaitValue(): T = t() as T
}
