package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Parameters of the location and motion algorithms ("algo_params"): passive location mode and its
 * wake-up period, the location request intervals (ms), the sensor rates (Hz) crash detection asks
 * for, and the acceleration and braking thresholds of the event detection.
 */
class AlgoParamsConfig {
    @SerializedName("min_speed")
    val minSpeed: Float = 0f

    @SerializedName("passive_mode")
    private val passiveMode: Boolean = false

    @SerializedName("wakeup_period_sec")
    private val wakeupPeriodSec: Long = 0L

    @SerializedName("passive_setting")
    private val passiveSetting: Int = 0

    @SerializedName("active_interval_ms")
    private val activeInterval: Long = 0L

    @SerializedName("passive_interval_ms")
    private val passiveInterval: Long = 0L

    @SerializedName("location_interval_ms")
    private val locationInterval: Long = 0L

    @SerializedName("sampling")
    private val sampling: Int = 0

    @SerializedName("accel_rate")
    private val accelRate: Int = 0

    @SerializedName("gyro_rate")
    private val gyroRate: Int = 0

    @SerializedName("baro_rate")
    private val baroRate: Int = 0

    @SerializedName("accel_thresholds")
    private val accelThresholds: FloatArray = FloatArray(0)

    @SerializedName("brake_thresholds")
    private val brakeThresholds: FloatArray = FloatArray(0)

    fun isPassiveModeEnabled(): Boolean = passiveMode
    fun wakeupPeriodSeconds(): Long = wakeupPeriodSec
    fun getPassiveSetting(): Int = passiveSetting
    fun getActiveInterval(): Long = activeInterval
    fun getPassiveInterval(): Long = passiveInterval
    fun getLocationInterval(): Long = locationInterval
    fun getSampling(): Int = sampling
    fun accelRate(): Int = accelRate
    fun gyroRate(): Int = gyroRate
    fun baroRate(): Int = baroRate
    fun getAccelThresholds(): FloatArray = accelThresholds
    fun getBrakeThresholds(): FloatArray = brakeThresholds
}
