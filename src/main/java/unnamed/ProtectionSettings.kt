/*
 * Gson model for a set of protection settings, each group being a nested object under its
 * serialized key. Every group field starts as a default instance with all flags false and all
 * numbers 0. Gson builds the class through its no-arg constructor, so a group missing from the
 * JSON keeps those defaults instead of becoming null. Each nested class holds only the keys its
 * own JSON object carries.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ProtectionSettings() {
    @SerializedName("cell_data")
    val cellData = CellData()
    @SerializedName("bg_data_restriction")
    val bgRestriction = BgRestriction()
    @SerializedName("battery_optimization")
    val batteryOptimisation = BatteryOptimisation()
    @SerializedName("airplane_mode")
    val airplaneMode = AirplaneMode()
    @SerializedName("unsupported_os")
    val unsupportedOs = UnsupportedOS()
    @SerializedName("generic_compliance_push")
    val genericCompliancePush = GenericCompliancePush()
    @SerializedName("battery_level")
    val batteryLevel = BatteryLevel()
    @SerializedName("app_lock")
    val appLock = AppLock()
    @SerializedName("autostart")
    val autoStart = AutoStart()

    /**
     * Only cell data carries both an alert flag and a popup flag.
     */
    data class CellData(@SerializedName("alert_enabled") val alertEnabled: Boolean = false,
                        @SerializedName("popup_enabled") val popupEnabled: Boolean = false)

    data class BgRestriction(@SerializedName("popup_enabled") val popupEnabled: Boolean = false)
    data class BatteryOptimisation(@SerializedName("popup_enabled") val popupEnabled: Boolean = false)
    data class AirplaneMode(@SerializedName("alert_enabled") val alertEnabled: Boolean = false)
    data class UnsupportedOS(@SerializedName("alert_enabled") val alertEnabled: Boolean = false)
    /**
     * The two notification times and the prompt interval, which its key gives in seconds, default
     * to 0 when absent.
     */
    data class GenericCompliancePush(@SerializedName("enabled") val enabled: Boolean = false,
                                     @SerializedName("notif_end_time") val notifTimeEnd: Int = 0,
                                     @SerializedName("notif_start_time") val notifTimeStart: Int = 0,
                                     @SerializedName("prompt_freq_interval_sec") val promtFreqIntervalSec: Int = 0)
    /**
     * Unlike the other groups, this one reads its flag from the "notification" key.
     */
    data class BatteryLevel(@SerializedName("notification") val notificationEnabled: Boolean = false)
    data class AppLock(@SerializedName("alert_enabled") val alertEnabled: Boolean = false)
    data class AutoStart(@SerializedName("alert_enabled") val alertEnabled: Boolean = false)
}
