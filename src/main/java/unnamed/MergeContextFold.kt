/*
 * A fold step that rebuilds a context, replacing each CopyableThreadContextElement with its
 * copyForChild result and keeping every other element unchanged.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

internal object MergeContextFold : kotlin.jvm.functions.Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    override fun invoke(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        return if (element is CopyableThreadContextElement<*>) {
            acc + element.copyForChild()
        } else {
            acc + element
        }
    }
}
