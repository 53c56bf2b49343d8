package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A frequent place of the driver as the server returns it (drivers/{d}/freq_loc): center and
 * radius in meters.
 */
data class GeoFence(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("lat") val latitude: Double = 0.0,
    @SerializedName("lng") val longitude: Double = 0.0,
    @SerializedName("radius") val radius: Float = 0f,
) {
    val location: GeoPoint
        get() = GeoPoint(latitude, longitude)
}
