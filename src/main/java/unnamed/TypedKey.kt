/*
 * Defines a context key that matches itself or the root of its base-key chain, and narrows
 * elements through a supplied caster with a nullable result.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

abstract class TypedKey<B : CoroutineContext.Element, E : B>(baseKey: Key<B>, val safeCaster: (Element) -> E?) : Key<E> {
    /**
     * Nested TypedKeys resolve to the first base that is not a TypedKey, so every derived key
     * shares that root.
     */
    val topKey: Key<*> = if (baseKey is TypedKey<*, *>) baseKey.topKey else baseKey
    fun matches(key: Key<*>) = key === this || topKey === key
    fun cast(element: Element) = safeCaster(element)
}
