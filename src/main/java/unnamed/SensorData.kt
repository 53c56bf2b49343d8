package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The location track stored beside a trip (key "tr_s_l_d_p_<tripId>", see TripStorage): the
 * recorded points in time order.
 */
class SensorData {
    @SerializedName("locations")
    var locations: ArrayList<GeoPoint> = ArrayList()
}
