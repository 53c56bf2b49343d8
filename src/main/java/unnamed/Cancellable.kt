/*
 * A DisposableHandle that can also be cancelled with an optional cause.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

interface Cancellable : DisposableHandle {
    fun cancel(cause: Throwable?): Boolean
}
