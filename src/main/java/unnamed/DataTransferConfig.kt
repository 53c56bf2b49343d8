package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The request clients' timeouts of the core config's data_transfer section (DataTransfer.timeouts):
 * the read timeout in seconds, 10 unless the config sets a positive value.
 */
class DataTransferConfig {
    @SerializedName("timeouts")
    val timeouts = Timeouts()

    data class Timeouts(
        @SerializedName("read_timeout_sec") val readTimeout: Long = 10L
    )
}
