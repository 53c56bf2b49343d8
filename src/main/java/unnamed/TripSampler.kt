/*
 * Records a trip's samples by feeding a FrequencyBatchHolder into a SampleBuffer, both built with
 * the same sample interval. It reports CPU details and sampling counts as SamplingParams. start,
 * pause and resume go to the sampler, while flush and the completion callback go to the writer.
 */
package unnamed

class TripSampler(saveFreqSeconds: Int, private val sampleIntervalMsec: Int, tripId: String, tripFileManager: DrivingFileManager) {

    private val tripFileWriter = SampleBuffer(
        saveFreqSeconds,
        sampleIntervalMsec,
        tripId,
        tripFileManager
    )

    private val sampler = FrequencyBatchHolder(samplingPeriodMsec = sampleIntervalMsec, sampleBuffer = tripFileWriter)

    fun buildParams(): SamplingParams.Builder {
        val builder = SamplingParams.Builder()
        builder.setBoardName(CpuInfo.boardName)
        builder.setPlatformName(CpuInfo.platformName)
        builder.setCoreCount(CpuInfo.coreCount)
        builder.setCoreFrequencies(CpuInfo.cores.map { (it.id.toString() to mapOf("min" to it.minFrequency, "max" to it.maxFrequency)) }.toMap())
        builder.setSampleCount(sampler.sampleCount())
        builder.setElapsedTime(sampler.elapsedTime().toInt())
        // This is integer division: a 20 ms interval gives 50, 300 ms gives 3, and 0 ms throws
        // ArithmeticException.
        builder.setSamplesPerSecond(1000 / sampleIntervalMsec)
        return builder
    }

    val params: SamplingParams.Builder
        get() = buildParams()

    fun start() {
        sampler.start()
    }

    fun pause() {
        sampler.pause()
    }

    fun resume() {
        sampler.resume()
    }

    fun stopWhenComplete(completeListener: SampleBuffer.SaveCallback) {
        // When the sampler is inactive, the callback runs at once instead of being stored on the
        // writer.
        if (sampler.activeFlag().get()) {
            tripFileWriter.listener = completeListener
        } else {
            completeListener.onSave()
        }
    }

    fun flush() {
        tripFileWriter.flush()
    }
}
