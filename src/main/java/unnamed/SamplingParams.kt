/*
 * Holds the CPU details of a frequency sampling session, filled in through a builder.
 */
package unnamed

/** Parameters of a CPU frequency sampling session; Builder fills TripLog's CPU details. */
class SamplingParams {
    /**
     * The builder is itself a CpuDetails. Each setter writes the inherited field and returns the
     * builder through apply, so calls chain and the result needs no separate build step.
     */
    class Builder : TripLog.CpuDetails() {
        fun setBoardName(value: String?) = apply { boardName = value }
        fun setPlatformName(value: String?) = apply { platformName = value }
        fun setCoreCount(value: Int) = apply { coreCount = value }
        fun setCoreFrequencies(value: Map<String, Map<String, Int>>) = apply { coreFrequencies = value }
        fun setSampleCount(value: Int) = apply { sampleCount = value }
        fun setElapsedTime(value: Int) = apply { elapsedTime = value }
        fun setSamplesPerSecond(value: Int) = apply { samplesPerSecond = value }
    }
}
