/*
 * Groups step-count samples into timed batches driven by START, UPDATE and STOP events from a
 * LocationServiceControl stream. START closes any open batch and opens a new one with clock
 * baselines. Each UPDATE adds a sample stamped in wall-clock milliseconds, and STOP hands the
 * batch to the EventSink2. Stream errors, stream completion and destroy also flush an open batch,
 * so each batch is handed on once and then cleared.
 */
package unnamed

import com.google.gson.stream.JsonWriter
import java.io.IOException
import unnamed.LocationServiceControl.ServiceAction

class StepEventRecorder(val dataSource: EventSink2) {
    var currentBatch: EventBatch? = null
    var baseTimeMillis: kotlin.Long = 0
    var baseElapsedNanos: kotlin.Long = 0
    val timeSource = Clock.getInstance()
    val disposables = io.reactivex.disposables.CompositeDisposable()

    fun recordSample(
        count: kotlin.Int?,
        timestamp: kotlin.Long?
    ) {
        if (timestamp == null || count == null) {
            return
        }

        // Samples that arrive before START or after a flush have no batch and are dropped.
        val batch = currentBatch ?: return

        // The event timestamp is treated as nanoseconds on the elapsed-realtime clock. With a base
        // of 5,000,000,000 ns and a base time of 1,000,000 ms, a timestamp of 7,500,000,000 ns
        // gives 2500 ms and a sample at 1,002,500.
        val elapsedMs = (timestamp - baseElapsedNanos) / 1000000
        batch.addSample(CountSample(count, baseTimeMillis + elapsedMs))
    }

    fun flushBatch() {
        val batch = currentBatch ?: return

        batch.endTimestamp = timeSource.currentTimeMillis()

        dataSource.addStepBatch(batch)
        // Clearing the batch keeps later samples and flushes from touching a batch already given
        // to the sink.
        currentBatch = null
    }

    fun flushIfActive() {
        if (isBatchActive) {
            flushBatch()
        }
    }

    fun onStepEvent(event: StepSensorEvent) {
        when (event.type) {
            ServiceAction.START -> {
                flushIfActive()
                startBatch()
            }

            ServiceAction.UPDATE -> recordSample(event.count, event.timestamp)

            ServiceAction.STOP -> flushBatch()

            else -> {}
        }
    }

    fun startBatch() {
        currentBatch = EventBatch(timeSource.currentTimeMillis())

        // Both baselines are read together so that later elapsed-realtime offsets can be mapped
        // onto wall-clock time.
        baseElapsedNanos = timeSource.elapsedRealtimeNanos()
        baseTimeMillis = timeSource.currentTimeMillis()
    }

    val isBatchActive: kotlin.Boolean
        get() = currentBatch != null

    fun subscribeToSteps(stepDataSource: LocationServiceControl) {
        disposables.add(
            stepDataSource.getStateFlow()
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.background())
                .subscribe(
                    { event: StepSensorEvent? ->
                        this@StepEventRecorder.onStepEvent(
                            event!!
                        )
                    },
                    { error: Throwable? -> flushIfActive() },
                    { this.flushIfActive() }
                ))
    }

    fun destroy() {
        flushIfActive()
        disposables.dispose()
    }

    class CountSample(
        @JvmField val count: kotlin.Int,
        @JvmField val timestamp: kotlin.Long
    ) {
        fun writeJson(writer: JsonWriter) {
            try {
                writer.beginObject()
                writer.name("cnt").value(count.toLong())
                writer.name("ts").value(timestamp)
                writer.endObject()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    class EventBatch(var startTimestamp: kotlin.Long) {
        val samples: MutableList<CountSample> = mutableListOf<CountSample>()
        var endTimestamp: kotlin.Long = 0

        fun addSample(sample: CountSample) {
            samples.add(sample)
        }

        /**
         * Writes {"startTS", "endTS", "data": [{"cnt", "ts"}, ...]}. An IOException is printed
         * rather than rethrown.
         */
        fun writeJson(writer: JsonWriter) {
            try {
                writer.beginObject()
                writer.name("startTS").value(startTimestamp)
                writer.name("endTS").value(endTimestamp)
                writer.name("data")

                writer.beginArray()
                for (sample in samples) {
                    sample.writeJson(writer)
                }
                writer.endArray()
                writer.endObject()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
