/*
 * Wraps a throwable with a handled flag that flips once from false to true, atomically, through a
 * field updater on a volatile int.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public open class HandledFailure(
    @JvmField public val cause: Throwable,
    handled: Boolean = false
) {
    // Changed atomically through handledUpdater
    @Volatile
    private var _handled = if (handled) 1 else 0

    public val isHandled: Boolean get() = _handled != 0

    /**
     * Only the caller that moves the flag from 0 to 1 gets true; later calls, or any call after
     * construction with handled = true, get false.
     */
    public fun markHandled(): Boolean = handledUpdater.compareAndSet(this, 0, 1)

    override fun toString(): String = "${DebugNames.classSimpleName(this)}[$cause]"

    private companion object {
        private val handledUpdater = AtomicIntegerFieldUpdater.newUpdater(HandledFailure::class.java, "_handled")
    }
}
