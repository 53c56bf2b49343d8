/*
 * Buffers sample batches and writes them through a trip log writer in segments of saveSeconds at
 * freqMsec, notifying a listener after each dump.
 */
package unnamed

import unnamed.FrequencyBatchHolder.SampleBatch

class SampleBuffer(saveSeconds: Int, freqMsec: Int, session: String, storeInst: DrivingFileManager) :
    BufferedDataCollector<SampleBatch>(
        EnumBuffer(saveSeconds * 1000 / freqMsec * 2), FrequencyLogWriter(
            TripLogWriter(session, storeInst)
        )
    ), LogWriter {


    interface SaveCallback {

        fun onSave()
    }

    private val msecInterval: Int = freqMsec
    private val swBuffer: Int = saveSeconds * 1000 / msecInterval
    var listener: SaveCallback? = null

    /** Samples that make one saved segment (saveSeconds at freqMsec). */
    val segmentSamples: Int
        get() = swBuffer

    override fun flush() {
        mapper.flush()
    }

    override fun shouldFlush(): Boolean {
        // With integer division, 10 s at 100 ms gives 100 samples per segment while the buffer
        // holds 200, so a flush starts at half capacity; freqMsec 0 throws on division.
        return buffer.size() >= swBuffer
    }

    override fun onDumpComplete() {
        listener?.onSave()
    }
}
