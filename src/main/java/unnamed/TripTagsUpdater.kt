/*
 * Uploads trip type tags for a user and reports whether the server accepted them. updateTripTypes
 * posts the JSON from buildTripTypesJson to trips/tags, and this class parses the response.
 */
package unnamed

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TripTagsUpdater(private val requestModule: HttpRequestModule) :
        ResponseParser
{
    private fun buildTripTypesJson(userId: String, tripsUpdates:
            Map<Long, Int?>): String
    {
        val jsonObject = JSONObject()
        try
        {
            jsonObject.put("iid", userId)
            val jsonArray = JSONArray()
            for (tripId: Long in tripsUpdates.keys)
            {
                jsonArray.put(JSONObject().apply {
                    put("detection_ts", tripId)
                    // A null type makes org.json drop the key, so that trip's object holds only
                    // detection_ts.
                    put("type", tripsUpdates[tripId])
                })
            }
            // The array is stored under trip_id; an empty map gives trip_id as [].
            jsonObject.put("trip_id", jsonArray)
        } catch (e: JSONException)
        {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    fun updateTripTypes(userId: String, tripsUpdates: Map<Long, Int?>): Boolean
    {
        val result = requestModule.executePost(
                "trips/tags",
                hashMapOf(),
                buildTripTypesJson(userId, tripsUpdates),
                TAG,
                this)
        // True only for code 200 with parsed data true, which parseResponse gives for a non-empty
        // body.
        return if (result.code == 200) result.data as Boolean else false
    }

    override fun parseResponse(responseCode: Int, response: String?): Any?
    {
        return (responseCode == 200) && (!TextUtils.isEmpty(response))
    }

    companion object
    {
        private const val TAG = "TripTypesUpdateApi"
    }
}
