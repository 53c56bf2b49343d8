package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The stored or fetched list of connections ({"data": [...]}).
 */
class ConnectionList(
    @SerializedName("data") val list: List<ConnectionItem>,
) {
    fun all(): List<ConnectionItem> = list
}
