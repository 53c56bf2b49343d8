package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Single shared CoroutineScope whose context is EmptyCoroutineContext.
 */
object DefaultConfigProvider : CoroutineScope {
    override val coroutineContext: CoroutineContext get() = EmptyCoroutineContext
}
