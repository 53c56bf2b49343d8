/*
 * Gson maps config_ver and service_name here; a missing config_ver reads as -1, and toString
 * prints both fields.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ServiceInfo(
    @SerializedName("config_ver")
    val configVersion: Int = -1,
    @SerializedName("service_name")
    private val serviceName: String? = "",
) {
    override fun toString(): String = "Info(version=$configVersion, serviceName=$serviceName)"
}
