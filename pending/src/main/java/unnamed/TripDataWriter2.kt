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
            writer.j0("format_ver").M0(SdkUtils.sdkVersion)
            writer.j0("trip_id").M0(dataSource.tripId)
            writer.j0("data")
            writer.h()
            val events = dataSource.events
            // The whole loop runs under the events lock, so other threads cannot change the list
            // while it is being written.
            synchronized(events) {
                for (event in events) {
                    event.writeTo(writer)
                }
            }
            writer.s()
        } catch (e: JSONException) {
            // A failure part-way is only logged, so the writer may be left holding partial output.
            e.printStackTrace()
        }
    }
}
