package unnamed

import com.google.gson.annotations.SerializedName

/**
 * In-trip Bluetooth LE scanning: whether it runs, how long one scan lasts and how often an
 * on-demand scan may run (seconds).
 */
data class BleConfig(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("dur_sec") val durSec: Int = 0,
    @SerializedName("freq_sec") val freqSec: Int = 0,
)
