package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Samples the CPU core frequencies every samplingPeriodMsec on its own thread and hands each
 * reading to sampleBuffer as a SampleBatch. start() runs one sampling segment: once the segment's
 * samples (sampleBuffer.segmentSamples) are taken, the sampler stops and closes sampleBuffer, which
 * writes the rest and reports completion to its listener. pause() and resume() suspend and continue
 * the sampling; activeFlag() is set from start() until the buffer is closed.
 */
class FrequencyBatchHolder(
    private val samplingPeriodMsec: Int,
    private val sampleBuffer: SampleBuffer
) {
    /** One reading of all cores, taken startTimeDelta ms after sampling started. */
    class SampleBatch(private val startTimeDelta: Long, val allSamples: List<FrequencySample>) {
        fun getStartTimeDelta(): Long = startTimeDelta
    }

    private val active = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)
    private val count = AtomicInteger(0)
    private var startedAt = 0L
    private var stoppedAt = 0L
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    private val tick = object : Runnable {
        override fun run() {
            if (!active.get()) return
            if (!paused.get()) {
                val now = SystemClock.elapsedRealtime()
                sampleBuffer.add(SampleBatch(now - startedAt, CpuInfo.readCoreFrequencies()))
                if (count.incrementAndGet() >= sampleBuffer.segmentSamples) {
                    finish()
                    return
                }
            }
            handler?.postDelayed(this, samplingPeriodMsec.toLong())
        }
    }

    @Synchronized
    fun start() {
        if (active.get() || samplingPeriodMsec <= 0) return
        val t = HandlerThread("cpu_freq_sampler").also { it.start() }
        thread = t
        handler = Handler(t.looper)
        startedAt = SystemClock.elapsedRealtime()
        stoppedAt = 0L
        count.set(0)
        paused.set(false)
        active.set(true)
        handler?.post(tick)
    }

    fun pause() {
        paused.set(true)
    }

    fun resume() {
        paused.set(false)
    }

    @Synchronized
    private fun finish() {
        if (!active.get()) return
        stoppedAt = SystemClock.elapsedRealtime()
        handler?.removeCallbacksAndMessages(null)
        thread?.quitSafely()
        thread = null
        handler = null
        sampleBuffer.close()
        active.set(false)
    }

    fun sampleCount(): Int = count.get()

    /** Sampling time in ms: from start() to the end of the segment, or to now while it runs. */
    fun elapsedTime(): Long = when {
        startedAt == 0L -> 0L
        stoppedAt != 0L -> stoppedAt - startedAt
        else -> SystemClock.elapsedRealtime() - startedAt
    }

    fun activeFlag(): AtomicBoolean = active
}
