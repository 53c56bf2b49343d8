package unnamed

import com.google.gson.annotations.SerializedName

/** Frequent-location settings (trip_detection.freq_loc); off unless the JSON enables them. */
data class FlConfig(
    @SerializedName("enabled")
    val enabled: Boolean = false
)
