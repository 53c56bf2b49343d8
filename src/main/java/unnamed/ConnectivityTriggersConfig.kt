/*
 * Gson-mapped settings for the Bluetooth and Wi-Fi connectivity triggers. Every constructor
 * parameter has a default, so an instance built without arguments has both flags off and every
 * limit at zero.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Configuration for BT (Bluetooth) and WiFi triggers
 */
data class ConnectivityTriggersConfig(
    @SerializedName("bt")
    val btTriggerConfig: BtTriggerConfig = BtTriggerConfig(),
    @SerializedName("wifi")
    val wifiTriggerConfig: WifiTriggerConfig = WifiTriggerConfig()
) {

    data class BtTriggerConfig(
        @SerializedName("stats_enabled")
        val statsEnabled: Boolean = false,
        @SerializedName("use_enabled")
        val useEnabled: Boolean = false,
        @SerializedName("min_drv_speed_ifcar_bt")
        val minDrvSpeedIfCarBt: Int = 0,
        @SerializedName("max_btcar_dur_sec")
        val maxBtCarDurSec: Int = 0
    )

    /**
     * The spchTimeoutSec property reads the speed_check_timeout_sec key, so the JSON name, not the
     * property name, must match the server.
     */
    data class WifiTriggerConfig(
        @SerializedName("stats_enabled")
        val statsEnabled: Boolean = false,
        @SerializedName("use_enabled")
        val useEnabled: Boolean = false,
        @SerializedName("speed_check_timeout_sec")
        val spchTimeoutSec: Int = 0
    )
}
