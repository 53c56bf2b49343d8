package unnamed

/**
 * A component that provides sampling capabilities for sensors as well as better control over those
 * by providing [Resampler] capability and [SensorSampler.Listener] access.
 */
interface SampleRateController {

    /** Adds a [SensorSampler.Listener] into the sample callback.*/
    fun addListener(listener: SensorSampler.Listener)

    /**
     * Start sensor
     * @param rateHz the sampling rate in Hz
     * @param resampler a strategy that the samples should follow
     */
    fun start(listener: SensorSampler.Listener, rateHz: Int, resampler: Resampler?): Boolean

    /** Stop listening */
    fun stop()

}
