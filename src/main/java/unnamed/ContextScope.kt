/*
 * Exposes a supplied coroutine context as a coroutine scope whose string form shows that context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope as ContextHolder

class ContextScope(override val coroutineContext: CoroutineContext) : ContextHolder {
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}
