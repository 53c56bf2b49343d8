/*
 * Writes frequency samples as comma-separated text through a DataWriter<String>. The first batch
 * ever written also produces a header with one cN_freq_mhz column per sample in that batch. Each
 * batch then becomes one line: its start time delta followed by its MHz values ordered by radio
 * id. Every write call flushes once at the end, and finalize closes the writer.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

class FrequencyLogWriter(private val writer: DataWriter<String>) :
    SampleSink<FrequencyBatchHolder.SampleBatch> {

    /**
     * Starts true, so only the first batch in this writer's life produces a header. Later batches
     * with a different sample count reuse that same header.
     */
    private val headerPending = AtomicBoolean(true)

    override fun write(data: List<FrequencyBatchHolder.SampleBatch>) {
        for (batch in data) {
            if (headerPending.get()) {
                headerPending.set(false)
                writeLine(buildHeader(batch))
            }
            val startTimeDelta = batch.getStartTimeDelta()
            // Sorted by radio id like the header, so the Nth column holds the frequency of the
            // Nth-lowest id. A null sample makes the !! in the comparator throw.
            val allSamples = batch.allSamples.sortedWith(SampleSortComparator2())
            val frequencies = allSamples.map(FrequencySample::getMhz)
            val frequenciesString = frequencies.joinToString(",")
            // For example, delta 120 and values 1800 and 2100 give "120, 1800,2100", with a space
            // only after the first comma.
            val line = "$startTimeDelta, $frequenciesString"
            writeLine(line)
        }
        writer.flush()
    }

    fun buildHeader(data: FrequencyBatchHolder.SampleBatch): String {
        val allSamples = data.allSamples.sortedWith(SampleSortComparator())
        // Only the sample count matters here. Three samples give "dt_ms,
        // c0_freq_mhz,c1_freq_mhz,c2_freq_mhz".
        val catHeaders = allSamples.mapIndexed { index, _ -> "c${index}_freq_mhz" }
        return "dt_ms, ${catHeaders.joinToString(",")}"
    }

    fun writeLine(data: String) {
        writer.write("$data\n")
    }

    public override fun flush() {
        writer.flush()
    }

    override fun finalize() {
        writer.close()
    }

    private class SampleSortComparator : java.util.Comparator<FrequencySample?> {
        public override fun compare(o1: FrequencySample?, o2: FrequencySample?): Int {
            return compareValues(o1!!.getRadioId(), o2!!.getRadioId())
        }
    }

    private class SampleSortComparator2 : java.util.Comparator<FrequencySample?> {
        public override fun compare(o1: FrequencySample?, o2: FrequencySample?): Int {
            return compareValues(o1!!.getRadioId(), o2!!.getRadioId())
        }
    }
}
