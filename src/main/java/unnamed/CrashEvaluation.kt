package unnamed

/**
 * What decided a crash: the impact (peak magnitude in g, duration) and the GPS speeds around it
 * (mph), with the deceleration timing.
 */
class CrashEvaluation(
    val impactTime: Long,
    val peakG: Float,
    val impactDurationMs: Long,
    val speedBeforeMph: Double,
    val speedAfterMph: Double,
    val decelMps2: Double?,
    val timingRecord: DecelTiming?,
) {
    /** Deceleration start/end as wall time (tsf) and elapsed realtime (tsd), in ms. */
    class DecelTiming(
        val decelStartTsf: Long,
        val decelEndTsf: Long,
        val decelStartTsd: Long,
        val decelEndTsd: Long,
    )
}
