/*
 * Holds trip start settings read from JSON. Every number defaults to 0 except the driving-speed
 * location window, which defaults to 30 seconds.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Four timeouts are stored privately under short names and read through the Sec-suffixed
 * properties below. Values pass straight through from their _sec keys without conversion.
 */
data class TripStartConfig(
    @SerializedName("resume_after_unexp_term")
    val unexpectedTermConfig: UnexpectedTermConfig = UnexpectedTermConfig(),
    @SerializedName("gps_no_transition_end_timeout_sec")
    private val gpsNoTransitionEndTimeout: Int = 0,
    @SerializedName("gps_no_transition_end_gps_delay_sec")
    private val gpsNoTransitionEndGpsDelay: Int = 0,
    @SerializedName("loc_with_drv_speed_count")
    val gpsValidLocationCount: Int = 0,
    @SerializedName("max_bt_dur_sec")
    private val maxBluetoothDuration: Int = 0,
    @SerializedName("max_geo_dur_sec")
    private val maxGeofenceDuration: Int = 0,
    @SerializedName("geo_response_ms")
    val geoResponseMsec: Int = 0,
    @SerializedName("loc_with_drv_speed_window_sec")
    val locWithDrvSpeedWindowSec: Int = 30
) {
    /**
     * Seconds, from gps_no_transition_end_timeout_sec.
     */
    val gpsNoTransitionEndTimeoutSec: Int
        get() = gpsNoTransitionEndTimeout

    val gpsNoTransitionEndGpsDelaySec: Int
        get() = gpsNoTransitionEndGpsDelay

    val maxBluetoothDurationSec: Int
        get() = maxBluetoothDuration

    /**
     * Seconds, from max_geo_dur_sec, exactly as parsed.
     */
    val maxGeofenceDurationSec: Int
        get() = maxGeofenceDuration
}
