/*
 * Gson-mapped wrapper pairing service info with an optional payload.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Config<T>(
    @SerializedName("info")
    val info: ServiceInfo,

    @SerializedName("data")
    val data: T?,
) {
}
