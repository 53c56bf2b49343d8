/*
 * Gson-mapped configuration with a "trip" section for Bluetooth and Wi-Fi scanning, activity,
 * stream, sensor and barometer buffer settings, and an "other" section for app info settings.
 * Every class has a no-arg constructor, so Gson builds each object with the defaults shown
 * (disabled, 0) and fields absent from the JSON keep those defaults.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripConfig {

    /**
     * The section objects are vals, so Kotlin code can change only the leaf var fields; Gson fills
     * the sections through reflection.
     */
    @SerializedName("trip")
    val tripConfig = TripSensorConfig()

    @SerializedName("other")
    val otherConfig = OtherConfig()

    class TripSensorConfig {

        @SerializedName("bt_scan")
        val btScan = BtScanConfig()

        @SerializedName("wifi_scan")
        val wifiScan = WifiScanConfig()

        @SerializedName("activity")
        val activity = ActivityConfig()

        @SerializedName("stream")
        val stream = SensorStreams()

        @SerializedName("sensors")
        val sensors = SensorConfig()

        @SerializedName("baro_buffer")
        val baroBuffer = BaroBufferConfig()

        class BtScanConfig {
            @SerializedName("enabled")
            var enabled: Boolean = false

            @SerializedName("freq_sec")
            var freqSec: Int = 0

            @SerializedName("dur_sec")
            var durSec: Int = 0
        }

        class WifiScanConfig {
            @SerializedName("enabled")
            var enabled: Boolean = false

            @SerializedName("min_freq_sec")
            var minFreqSec: Int = 0
        }

        class ActivityConfig {
            @SerializedName("enabled")
            var enabled: Boolean = false

            @SerializedName("freq_sec")
            var freqSec: Int = 0
        }

        class BaroBufferConfig {
            @SerializedName("enabled")
            var enabled: Boolean = false

            @SerializedName("baro_interval_sec")
            var baroIntervalSec: Int = 0
        }
    }

    class OtherConfig {

        @SerializedName("apps_info")
        val appsInfo = AppInfoConfig()

        /**
         * Unlike the other sections this is a data class, so it gains equals, hashCode and copy;
         * with every parameter defaulted it still has a no-arg constructor.
         */
        data class AppInfoConfig(
            @SerializedName("enabled")
            var enabled: Boolean = false,

            @SerializedName("freq_sec")
            var freqSec: Int = 0
        )
    }
}
