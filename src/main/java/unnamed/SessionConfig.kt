package unnamed

/**
 * The configuration one FlightSession runs with. The trip settings carry no detection parameters
 * of the event algorithms (nothing in the SDK config loads a DetectionConfig), so the session runs
 * with DetectionConfig's defaults.
 */
class SessionConfig(@Suppress("UNUSED_PARAMETER") settings: ConfigSettings) {
    private val algoParams: DetectionConfig = DetectionConfig()

    fun getAlgoParams(): DetectionConfig = algoParams
}
