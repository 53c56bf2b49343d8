/*
 * Gson-mapped settings for the accelerometer, gyroscope and magnetometer streams, with value-style
 * equals, hashCode and toString. Every constructor parameter has a default, so Kotlin also emits a
 * no-argument constructor, and sections missing from the JSON keep their defaults.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class SensorStreams(
    @field:SerializedName("accel") val accel: AccelConfig = AccelConfig(),
    @field:SerializedName("gyro") val gyro: GyroConfig = GyroConfig(),
    @field:SerializedName("magnet") val magnet: MagnetConfig = MagnetConfig()
) {
    override fun equals(obj: Any?): kotlin.Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is SensorStreams) {
            return false
        }
        if (this.accel != obj.accel) {
            return false
        }
        if (this.gyro != obj.gyro) {
            return false
        }
        if (this.magnet != obj.magnet) {
            return false
        }
        return true
    }

    override fun hashCode(): kotlin.Int {
        // Combines the three members with the usual 31 multiplier, over the same fields that
        // equals compares.
        var result = accel.hashCode()
        result = 31 * result + gyro.hashCode()
        result = 31 * result + magnet.hashCode()
        return result
    }

    override fun toString(): kotlin.String {
        return "Streams(accel=" + this.accel + ", gyro=" + this.gyro + ", magnet=" + this.magnet + ")"
    }

    /**
     * Each stream's config is enabled with a sampling_freq_msec of 1000 unless the JSON supplies
     * those keys.
     */
    class AccelConfig() {
        @SerializedName("enabled")
        val enabled: kotlin.Boolean = true

        @SerializedName("sampling_freq_msec")
        val samplingFreqMsec: kotlin.Int = 1000
    }

    class GyroConfig() {
        @SerializedName("enabled")
        val enabled: kotlin.Boolean = true

        @SerializedName("sampling_freq_msec")
        val samplingFreqMsec: kotlin.Int = 1000
    }

    class MagnetConfig() {
        @SerializedName("enabled")
        val enabled: kotlin.Boolean = true

        @SerializedName("sampling_freq_msec")
        val samplingFreqMsec: kotlin.Int = 1000
    }
}
