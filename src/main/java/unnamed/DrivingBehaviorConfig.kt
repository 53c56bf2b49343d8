/*
 * Gson-mapped switches for five driving-behaviour features, each a nested object with one enabled
 * flag that defaults to false. The setters are private, so only Gson or this class can replace
 * them. A key absent from the JSON leaves the default instance in place.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class DrivingBehaviorConfig {
    @SerializedName("acceleration")
    var acceleration = Acceleration()
        private set

    @SerializedName("braking")
    var braking = Braking()
        private set

    @SerializedName("cornering")
    var cornering = Cornering()
        private set

    @SerializedName("turn")
    var turn = Turn()
        private set

    @SerializedName("phone_use")
    var phoneUse = PhoneUse()
        private set

    /**
     * Because every parameter has a default, a missing "enabled" key still produces false.
     */
    data class Acceleration(
        @SerializedName("enabled") val enabled: Boolean = false
    )

    data class Braking(
        @SerializedName("enabled") val enabled: Boolean = false
    )

    data class Cornering(
        @SerializedName("enabled") val enabled: Boolean = false
    )

    data class Turn(
        @SerializedName("enabled") val enabled: Boolean = false
    )

    data class PhoneUse(
        @SerializedName("enabled") val enabled: Boolean = false
    )

}
