package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A Bluetooth device sent to the filter call; the answer sets its type ("car" for a car).
 */
class FilterItem(
    @SerializedName("name") val name: String?,
    @SerializedName("address") val address: String?,
) {
    @SerializedName("type")
    var type: String? = null
}
