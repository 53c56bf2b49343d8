package unnamed

import kotlinx.coroutines.DisposableHandle

/**
 * A [DisposableHandle] that does not do anything.
 */
public object NonDisposableHandle : DisposableHandle, Cancellable {
    override fun dispose() {}
    /**
     * Nothing to cancel, so this always reports false; dispose does nothing.
     */
    override fun cancel(cause: Throwable?) = false
    override fun toString(): String = "NonDisposableHandle"
}
