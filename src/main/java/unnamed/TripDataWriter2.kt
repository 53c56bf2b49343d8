/*
 * Writes trip metadata and the trip's drive-pass events as named fields of a JSON object that the
 * caller has already opened.
 */
package unnamed

import com.google.gson.stream.JsonWriter
import org.json.JSONException

/**
 * Responsible for writing trip data as JSON
 */
class TripDataWriter2 {

    companion object

    fun writeTripData(writer: JsonWriter, dataSource: EventSink2, config: ConfigSettings) {
        try {
            DeviceInfo3.writeAppInfo(writer)
            writer.name("format_ver").value(SdkUtils.getSdkVersion())
            writer.name("trip_id").value(dataSource.tripId)
            writer.name("data")
            writer.beginArray()
            val events = dataSource.drivePassEvents
            // Locking the list keeps other threads that synchronize on it from changing it during
            // serialization. Null entries are skipped.
            synchronized(events) {
                for (event in events) {
                    event?.writeTo(writer)
                }
            }
            writer.endArray()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
