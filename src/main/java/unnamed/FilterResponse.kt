package unnamed

import com.google.gson.annotations.SerializedName

/** Answer of the connection filter call: the devices with their type. */
class FilterResponse(
    @SerializedName("data") val list: List<FilterItem>,
)
