/*
 * Crash detection settings read from JSON with Gson, each field under the key in its
 * SerializedName; some keys differ from the property names, such as sync_max_duration_sec for
 * maxRefreshWindowForCrashUpdates.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and Gson
 * keeps false or 0 for any key absent from the JSON.
 */
data class CrashDetectConfig(
    @SerializedName("enabled")
    val enabled: Boolean = false,

    @SerializedName("silent_detection")
    val silentCrashDetection: Boolean = false,

    @SerializedName("report_tsd")
    val crashReportTsd: Boolean = false,

    @SerializedName("detection_retry_window_sec")
    val detectRetryWindowSec: Int = 0,

    @SerializedName("updates_retry_window_sec")
    val updateRetryWindowSec: Int = 0,

    @SerializedName("GPS_trail_max_duration_sec")
    val gpsTrailMaxDurationSec: Int = 0,

    @SerializedName("sync_max_duration_sec")
    val maxRefreshWindowForCrashUpdates: Int = 0,

    // Detection also runs when the SDK's own crash detection switch is off.
    @SerializedName("fallback_enabled")
    val fallbackEnabled: Boolean = false,

) {
    /**
     * Returns the same value as the fallbackEnabled property.
     */
    fun isFallbackEnabled(): Boolean = fallbackEnabled
}
