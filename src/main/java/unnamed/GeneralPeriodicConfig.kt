/*
 * Holds a Gson-mapped periodic interval in seconds and a minimum driving speed in km/h. Equality,
 * hashing and text all use exactly these two fields.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class GeneralPeriodicConfig(
    @SerializedName("general_periodic_interval_sec")
    val generalPeriodicInterval: Int = 0,
    @SerializedName("min_drv_speed_kph")
    val minDriveSpeedKm: Float = 0f
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneralPeriodicConfig) return false

        if (generalPeriodicInterval != other.generalPeriodicInterval) return false
        // The float is compared with !=, so 30.0 and 30.0 match and any difference in the speed
        // makes the configs unequal.
        if (minDriveSpeedKm != other.minDriveSpeedKm) return false

        return true
    }

    override fun hashCode(): Int {
        var result = generalPeriodicInterval
        // For example, interval 10 yields 310 plus the float's hash.
        result = 31 * result + minDriveSpeedKm.hashCode()
        return result
    }

    override fun toString(): String {
        // The label printed is General, not the class name.
        return "General(generalPeriodicInterval=$generalPeriodicInterval, minDriveSpeedKm=$minDriveSpeedKm)"
    }
}
