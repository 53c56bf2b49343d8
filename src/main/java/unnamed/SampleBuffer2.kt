/*
 * Holds per-axis sensor sample lists plus a timestamp. size, isFull, add and writeTo use only
 * extraSamples. The secondary constructor sets the bin count and id that writeTo puts in the JSON.
 * writeTo streams the buffered samples and then empties the list, so the same buffer can be filled
 * again.
 */
package unnamed

import com.google.gson.stream.JsonWriter
import java.util.LinkedList

class SampleBuffer2 constructor(
    val capacitySeconds: Int
) {
    var timestamp: Long = 0
        private set

    fun updateTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    val accelXSamples: LinkedList<Sample<FloatArray?>?> =
        LinkedList<Sample<FloatArray?>?>()
    val accelYSamples: LinkedList<Sample<FloatArray?>?> =
        LinkedList<Sample<FloatArray?>?>()
    val accelZSamples: LinkedList<Sample<FloatArray?>?> =
        LinkedList<Sample<FloatArray?>?>()

    val gyroXSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()
    val gyroYSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()
    val gyroZSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()

    val magnetXSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()
    val magnetYSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()
    val magnetZSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()

    val pressureSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()
    val stepSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()
    val rotationSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()

    val extraSamples: LinkedList<Sample<FloatArray?>?> = LinkedList<Sample<FloatArray?>?>()

    /**
     * As SensorHistory's buffer: one sensor's samples of [binCount] values each, at most
     * capacitySeconds of them, written under [id].
     */
    private var binCount = 0
    private var id = ""

    /**
     * The primary constructor leaves binCount at 0 and id empty, so buffers made through it are
     * written with those values.
     */
    constructor(capacity: Int, binCount: Int, id: String) : this(capacity) {
        this.binCount = binCount
        this.id = id
    }

    fun size(): Int = extraSamples.size

    /**
     * Full once the count reaches capacitySeconds; with 60, that is at the 60th sample. add does
     * not check this, so callers decide when to flush.
     */
    fun isFull(): Boolean = extraSamples.size >= capacitySeconds

    fun add(sample: Sample<FloatArray?>) {
        extraSamples.add(sample)
    }

    /** Writes the samples as {"id", "bins", "samples": [[timestamp, timeReceived, values...]]}. */
    fun writeTo(writer: JsonWriter) {
        writer.beginObject()
        writer.name("id").value(id)
        writer.name("bins").value(binCount.toLong())
        writer.name("samples").beginArray()
        for (sample in extraSamples) {
            // Null entries are skipped, and nothing is written for them.
            if (sample == null) continue
            writer.beginArray()
            writer.value(sample.timestamp)
            writer.value(sample.timeReceived)
            // A sample with a null value array gives a row holding only its two timestamps.
            sample.value?.forEach { writer.value(it.toDouble()) }
            writer.endArray()
        }
        writer.endArray()
        writer.endObject()
        // The list is cleared only after the object is closed, so if the writer throws first, the
        // samples stay buffered.
        extraSamples.clear()
    }
}
