/*
 * Coroutine context element that serves as its own key and holds no data.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object NoopContextElement : CoroutineContext.Element, CoroutineContext.Key<NoopContextElement> {
    override val key: CoroutineContext.Key<*> = this
}
