/*
 * Fetches a driver's frequent locations as geofences. The request goes through the HTTP module
 * with this object as the response parser, and ResponseCallback turns the outcome into either a
 * success list or an error code and message.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.HashMap

class FreqLocationApi constructor(
    private val requestModule: HttpRequestModule
) : ResponseParser {
    interface FreqLocationListener {
        fun onSuccess(name: java.util.ArrayList<GeoFence>)
        fun onError(code: Int, message: String)
    }

    class ResponseCallback internal constructor(private val listener: FreqLocationListener?) :
        ResultCallback3 {
        override fun onResult(
            result: ApiResult
        ) {
            val resp = result.data
            // A null list or a null listener falls to the error branch, where a missing message
            // becomes an empty string.
            if (resp != null && listener != null) {
                listener.onSuccess(resp as java.util.ArrayList<GeoFence>)
            } else {
                listener?.onError(
                    result.code,
                    result.message ?: ""
                )
            }
        }
    }

    /**
     * For a given enrollment and driver, return list of frequent location
     *
     * @param enrollmentId id of the organizational enrollment
     * @param driverId     id of the driver
     * @param listener     call back to return the result
     */
    fun requestFreqLocations(
        enrollmentId: String,
        driverId: String,
        listener: FreqLocationListener?
    ) {
        // For enrollmentId e1 and driverId d2, the path is enrollments/e1/drivers/d2/freq_loc.
        val url = "enrollments/" + enrollmentId + "/drivers/" + driverId + "/freq_loc"
        val headersMap = HashMap<String, String>()
        requestModule.performGET(
            url,
            headersMap,
            "FreqLocationApi",
            this,
            ResponseCallback(listener)
        )
    }

    override fun parseResponse(
        code: Int,
        response: String?
    ): java.util.ArrayList<GeoFence>? {
        var result: java.util.ArrayList<GeoFence>? = null
        // Any status other than 200 yields null; a 200 body must be a JSON object whose data field
        // is parsed as the list.
        if (code == HttpURLConnection.HTTP_OK) {
            // so far success
            if (response == null) return null
            // general response structure
            val json = JSONObject(response)
            result = parseList(json.optString("data"))
        }
        return result
    }

    companion object {
        /**
         * Subclassing TypeToken keeps the full ArrayList of GeoFence type available to Gson at
         * runtime.
         */
        private class ArrayListTypeToken : TypeToken<java.util.ArrayList<GeoFence>>()

        private fun parseList(json: String): ArrayList<GeoFence>? {
            /**
             * A parse failure is printed and returns null instead of propagating.
             */
            return try {
                Gson().fromJson(json, ArrayListTypeToken().getType())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
