/*
 * Gson-mapped sensor settings, where each of the five sensor blocks maps an enabled flag, a
 * sampling interval in milliseconds and a save interval in seconds. Every block starts disabled,
 * with 20 ms sampling and 60 s saving. The outer data class creates each block by default.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class SensorConfig(
    @SerializedName("cpu_load")
    var cpuConfig: CpuConfig = CpuConfig(),

    @SerializedName("accel")
    var accelConfig: AccelConfig = AccelConfig(),

    @SerializedName("gyro")
    var gyroConfig: GyroConfig = GyroConfig(),

    @SerializedName("magnet")
    var magnetConfig: MagnetConfig = MagnetConfig(),

    @SerializedName("baro")
    var baroConfig: BaroConfig = BaroConfig()
)
{
    /**
     * Labels the output "Sensors". The four plain nested classes have no toString of their own, so
     * they print as the default class-name-and-hash form.
     */
    override fun toString(): String =
        "Sensors(cpuConfig=$cpuConfig, accelConfig=$accelConfig, gyroConfig=$gyroConfig, magnetConfig=$magnetConfig, baroConfig=$baroConfig)"

    /**
     * Not a data class, so it has reference equality. Two SensorConfig values with identical CPU
     * settings are unequal unless they share the same CpuConfig object.
     */
    class CpuConfig
    {
        @SerializedName("enabled")
        var isEnabled: Boolean = false

        @SerializedName("sampling_freq_msec")
        var samplingFreqMsec: Int = 20

        @SerializedName("save_freq_sec")
        var saveFreqSec: Int = 60
    }

    /**
     * Same fields, keys and defaults as CpuConfig, and the same reference equality.
     */
    class AccelConfig
    {
        @SerializedName("enabled")
        var isEnabled: Boolean = false

        @SerializedName("sampling_freq_msec")
        var samplingFreqMsec: Int = 20

        @SerializedName("save_freq_sec")
        var saveFreqSec: Int = 60
    }

    /**
     * Same fields, keys and defaults as CpuConfig.
     */
    class GyroConfig
    {
        @SerializedName("enabled")
        var isEnabled: Boolean = false

        @SerializedName("sampling_freq_msec")
        var samplingFreqMsec: Int = 20

        @SerializedName("save_freq_sec")
        var saveFreqSec: Int = 60
    }

    /**
     * Same fields, keys and defaults as CpuConfig.
     */
    class MagnetConfig
    {
        @SerializedName("enabled")
        var isEnabled: Boolean = false

        @SerializedName("sampling_freq_msec")
        var samplingFreqMsec: Int = 20

        @SerializedName("save_freq_sec")
        var saveFreqSec: Int = 60
    }

    /**
     * The only data class among the blocks, so it alone gets value equality and a readable
     * toString. Its flag is named enabled rather than isEnabled, though it maps to the same JSON
     * key.
     */
    data class BaroConfig(
        @SerializedName("enabled")
        var enabled: Boolean = false,

        @SerializedName("sampling_freq_msec")
        var samplingFreqMsec: Int = 20,

        @SerializedName("save_freq_sec")
        var saveFreqSec: Int = 60
    )
}
