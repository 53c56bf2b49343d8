/*
 * Maps the enabled and expiration_sec keys, with defaults of false and zero.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UnexpectedTermConfig(
    @SerializedName("enabled")
    val enabled: Boolean = false,

    @SerializedName("expiration_sec")
    val expiration: Int = 0
)
