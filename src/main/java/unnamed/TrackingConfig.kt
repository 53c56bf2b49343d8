/*
 * Holds tracking settings parsed by Gson, with each JSON section mapped by its SerializedName key
 * to a nested config object. Every parameter has a default, so Kotlin emits a no-argument
 * constructor and a section missing from the JSON keeps its default instance. Several sections are
 * stored privately and exposed through read-only properties or accessor functions under other
 * names.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TrackingConfig(
    @SerializedName("step_count") private val stepConfig: StepConfig = StepConfig(),
    @SerializedName("battery_level") private val batteryLevel: BatteryLevel = BatteryLevel(),
    @SerializedName("connectivity_triggers") val connectivityTriggersConfig: ConnectivityTriggersConfig = ConnectivityTriggersConfig(),
    @SerializedName("freq_loc") private val flConfig: FlConfig = FlConfig(),
    @SerializedName("long_trip") val longTripConfig: LongTripConfig = LongTripConfig(),
    @SerializedName("motion_activity") private val motionActivityConfig: MotionActivityConfig = MotionActivityConfig(),
    @SerializedName("trip_start") val tripStartConfig: TripStartConfig = TripStartConfig(),
    @SerializedName("trip_end") val tripEndConfig: TripEndTimeouts = TripEndTimeouts(),
    @SerializedName("transition_api") private val transitionApi: TransitionApiConfig = TransitionApiConfig(),
    @SerializedName("geofences") val geofenceConfig: LocationConfig = LocationConfig(),
    @SerializedName("passive_search") private val passiveSearchConfig: PassiveSearchConfig = PassiveSearchConfig(),
) {

    /**
     * How long the passive location search (GpsLocationProvider's WakeLockManager) may hold its
     * wake lock, in seconds; zero when absent.
     */
    data class PassiveSearchConfig(
        @SerializedName("duration_sec")
        val durationSec: Long = 0L
    ) {
        /**
         * Plain accessor with no unit conversion.
         */
        fun durationSeconds(): Long = durationSec
    }

    /**
     * Accessor for the private passive_search section.
     */
    fun passiveSearch(): PassiveSearchConfig = passiveSearchConfig

    /**
     * Transition API section: it is disabled with a zero refresh interval, in seconds, unless the
     * JSON sets enabled and refresh_sec.
     */
    data class TransitionApiConfig(
        @SerializedName("enabled")
        val enabled: Boolean = false,
        @SerializedName("refresh_sec")
        val refreshSec: Int = 0
    )

    /**
     * Battery section: threshold_pct is a percentage, and it defaults to 0 with the feature
     * disabled.
     */
    data class BatteryLevel(
        @SerializedName("enabled")
        val enabled: Boolean = false,
        @SerializedName("threshold_pct")
        val thresholdPct: Int = 0
    )

    /**
     * Long trip section: all three durations are in seconds, as their JSON keys say, and each is 0
     * by default.
     */
    data class LongTripConfig(
        @SerializedName("enabled")
        val enabled: Boolean = false,
        @SerializedName("long_trip_dur_sec")
        val longTripDuration: Int = 0,
        @SerializedName("speed_check_timeout_sec")
        val speedCheckTimeoutSec: Int = 0,
        @SerializedName("trip_end_timeout_sec")
        val tripEndTimeoutSec: Int = 0
    )

    /**
     * Public renamed views of the private sections. They return the stored instances themselves,
     * so callers share the parsed objects.
     */
    val stepCountConfig: StepConfig get() = stepConfig
    val batteryLevelConfig: BatteryLevel get() = batteryLevel
    val frequentLocationConfig: FlConfig get() = flConfig
    val transitionApiConfig: TransitionApiConfig get() = transitionApi
    val motionActivitySettings: MotionActivityConfig get() = motionActivityConfig
}
