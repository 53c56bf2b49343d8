package unnamed

import com.google.gson.annotations.SerializedName

/** Body of the connection filter call: the devices to classify. */
class FilterRequest(
    @SerializedName("devices") val list: List<FilterItem>,
)
