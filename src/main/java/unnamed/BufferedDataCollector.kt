/*
 * Buffers incoming items and writes them to the sink in batches on a background coroutine whenever
 * the subclass's shouldFlush allows. The dumping flag keeps at most one flush running at a time.
 * close forces a final flush that waits for any running flush, then finalizes the sink and calls
 * onDumpComplete.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

abstract class BufferedDataCollector<T>(
    val buffer: DataBuffer<T>,
    val mapper: SampleSink<T>
) : DataSink<T> {
    private val dumping = AtomicBoolean(false)

    override fun add(data: T) {
        buffer.add(data)
        if (shouldDump()) {
            dumpAsync(false)
        }
    }

    override fun close() {
        dumpAsync(true)
    }

    private fun tryAcquire(): Boolean {
        return dumping.compareAndSet(false, true)
    }

    /**
     * With wait false, a busy flag makes it give up at once; with wait true, it spins, yielding,
     * until the running flush releases the flag.
     */
    private fun acquire(wait: Boolean): Boolean {
        while (!tryAcquire()) {
            if (!wait) return false
            Thread.yield()
        }
        return true
    }

    private fun flushBuffer(flushAll: Boolean) {
        if (acquire(flushAll)) {
            val dumpBufferList: List<T> = buffer.drain()
            if (dumpBufferList.isNotEmpty()) {
                mapper.write(dumpBufferList)
            }
            if (flushAll) {
                mapper.finalize()
                onDumpComplete()
            }
            releaseDump()
        }
    }

    protected abstract fun shouldFlush(): Boolean

    protected abstract fun onDumpComplete()

    private fun dumpAsync(flushAll: Boolean) {
        // Skips launching a regular flush while one is running, but a final flush is launched
        // regardless.
        if (!dumping.get() || flushAll) {
            DefaultConfigProvider.launch(
                Defaults.tertiaryDefault
            ) { runFlush(this@BufferedDataCollector, flushAll) }
        }

    }

    protected fun releaseDump() {
        dumping.set(false)
    }

    private fun shouldDump(): Boolean {
        return if (!dumping.get()) {
            shouldFlush()
        } else {
            false
        }
    }

    companion object {
        private fun runFlush(collector: BufferedDataCollector<*>, flushAll: Boolean) {
            collector.flushBuffer(flushAll)
        }
    }
}
