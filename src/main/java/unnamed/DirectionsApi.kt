package unnamed

import org.json.JSONObject

/**
 * Asks the backend for the route between two points (POST directions with the travel mode and the
 * two points): the answer's "data" holds the route as [lat, lon] pairs, its duration (seconds) and
 * its length (meters).
 */
class DirectionsApi(private val requestModule: HttpRequestModule) : ResponseParser {

    enum class Type(val mode: String) {
        DRIVING("driving"), WALKING("walking"), TRANSIT("transit")
    }

    fun requestRoute(type: Type, origin: GeoPoint, destination: GeoPoint): CompensationRequester.CompensationResult? {
        val body = JSONObject()
        body.put("mode", type.mode)
        body.put("origin", JSONObject().put("lat", origin.latitude).put("lon", origin.longitude))
        body.put("destination", JSONObject().put("lat", destination.latitude).put("lon", destination.longitude))
        return requestModule.executePost(PATH, HashMap(), body.toString(), TAG, this).data as CompensationRequester.CompensationResult?
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        if (code != 200 || response == null) return null
        return try {
            val data = JSONObject(response).getJSONObject("data")
            val result = CompensationRequester.CompensationResult()
            val points = data.getJSONArray("route")
            val route = ArrayList<GeoPoint>(points.length())
            for (i in 0 until points.length()) {
                val point = points.getJSONArray(i)
                route.add(GeoPoint(point.getDouble(0), point.getDouble(1)))
            }
            result.route = route
            result.duration = data.optLong("duration")
            result.estimatedDistance = data.optInt("distance")
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        private const val PATH = "directions"
        private const val TAG = "DirectionsApi"

        /** The travel mode the config names, driving when it names none. */
        fun create(config: String?): Type = Type.values().firstOrNull { it.mode == config } ?: Type.DRIVING
    }
}
