@file:OptIn(ExperimentalStdlibApi::class)

package unnamed

import kotlin.coroutines.AbstractCoroutineContextKey
import kotlinx.coroutines.CoroutineDispatcher

import java.io.Closeable

/**
 * A [CoroutineDispatcher] with [Closeable] resources that can be disposed
 * with [close] when no longer needed.
 */
public abstract class CloseableDispatcher : CoroutineDispatcher(), Closeable {
    /**
     * context[CloseableDispatcher] returns the dispatcher only when it is a CloseableDispatcher,
     * otherwise null.
     */
    public companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, CloseableDispatcher>(
        CoroutineDispatcher,
        { it as? CloseableDispatcher }
    )
}
