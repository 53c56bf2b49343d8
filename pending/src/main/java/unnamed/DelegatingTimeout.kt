/*
 * Forwards every overridden a23 call to a wrapped a23, so a subclass can override only the calls
 * it needs. setDelegate swaps the target at runtime and returns this, so calls can be chained.
 */
package unnamed

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

open class DelegatingTimeout(private var delegate: a23) : a23() {

    override fun a(): a23 = delegate.a()

    override fun b(): a23 = delegate.b()

    override fun c(): Long = delegate.c()

    override fun d(deadlineNanoTime: Long): a23 = delegate.d(deadlineNanoTime)

    override fun e(): Boolean = delegate.e()

    @Throws(InterruptedIOException::class)
    override fun f() {
        delegate.f()
    }

    override fun g(timeout: Long, unit: TimeUnit): a23 = delegate.g(timeout, unit)

    fun delegate(): a23 = delegate

    fun setDelegate(delegate: a23): DelegatingTimeout {
        this.delegate = delegate
        return this
    }
}
