package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A device connection seen during trips (Bluetooth device, car audio or Wi-Fi network) as the
 * server keeps it under enrollments/{e}/connections: how long it was connected (s), the user's
 * verdict (status) and the vehicle it was matched to.
 */
data class ConnectionItem(
    @SerializedName("id") var id: String,
    @SerializedName("type") var type: String,
    @SerializedName("address") var address: String,
    @SerializedName("name") var name: String,
    @SerializedName("status") var status: String?,
    @SerializedName("timestamp") var timestamp: Long,
    @SerializedName("duration") var durationValue: Int,
) {
    @SerializedName("vehicle_id")
    var vehicleId: String? = null
}
