/*
 * Exposes a Kotlin coroutine context from an implementing object.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public interface ContextHolder{
    val context: CoroutineContext
}
