package unnamed

import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks the server whether a trip that looks finished has really ended (POST trips/termination).
 * The request carries the trip timestamp, the current time and the recent locations
 * ([lat, lon, accuracy, altitude, ts] each); the answer {"data":{"decision":d,"prolong_min":m}}
 * says 1 = terminate, 2 = prolong by m minutes, anything else = leave it to the app.
 */
class TripEndRequest(private val requestModule: HttpRequestModule) : ResponseParser {

    class TripEndResponse(val decision: Int, val prolongMinutes: Long)

    interface TripEndCallback {
        /** response is null when the request failed or the answer could not be read. */
        fun onResult(response: TripEndResponse?)
    }

    fun requestTermination(
        tripTimestamp: Long,
        now: Long,
        locations: List<ParcelableLocation>,
        callback: TripEndCallback?
    ) {
        val points = JSONArray()
        for (loc in locations) {
            points.put(
                JSONArray()
                    .put(loc.latitude).put(loc.longitude).put(loc.accuracy.toDouble())
                    .put(loc.altitude).put(loc.timestamp)
            )
        }
        val body = JSONObject()
            .put("trip_ts", tripTimestamp)
            .put("ts", now)
            .put("locations", points)
        requestModule.performPOST(PATH, HashMap(), body.toString(), TAG, this, object : ResultCallback3 {
            override fun onResult(result: ApiResult) {
                callback?.onResult(result.data as? TripEndResponse)
            }
        })
    }

    override fun parseResponse(code: Int, response: String?): Any? {
        if (code == 200 && response != null) {
            try {
                val data = JSONObject(response).optJSONObject("data") ?: return null
                return TripEndResponse(data.optInt("decision", 0), data.optLong("prolong_min", 0L))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    companion object {
        private const val PATH = "trips/termination"
        private const val TAG = "TripEndRequest"
    }
}
