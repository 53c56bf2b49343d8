/*
 * Wraps a cancellation callback so it runs at most once: the first invoke atomically flips
 * _invoked from 0 to 1 and calls the handler, and later or concurrent invokes do nothing.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

private class OnceCancelHandler(
    private val handler: (Throwable?) -> Unit
) : CancelHandler() {
    @Volatile
    private var _invoked = 0 // updated only through invokedUpdater

    override fun invoke(cause: Throwable?) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler(cause)
        }
    }

    companion object {
        val invokedUpdater: AtomicIntegerFieldUpdater<OnceCancelHandler> =
            AtomicIntegerFieldUpdater.newUpdater(
                OnceCancelHandler::class.java,
                "_invoked"
            )
    }
}
