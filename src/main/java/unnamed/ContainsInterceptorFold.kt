package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

/**
 * Becomes true once any element is a CopyableThreadContextElement.
 */
object ContainsInterceptorFold : Function2<Boolean, CoroutineContext.Element, Boolean> {
    override fun invoke(
        acc: Boolean,
        element: CoroutineContext.Element
    ): Boolean {
        // Cut it short if the flag was already set.
        return acc || element is CopyableThreadContextElement<*>
    }
}
