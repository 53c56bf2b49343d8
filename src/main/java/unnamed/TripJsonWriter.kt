/*
 * Writes a trip into a JsonWriter that the caller has already opened inside an object, since
 * writing starts with name() calls. It writes the trip id, app info, and a summary with the
 * detection time both raw and formatted. When activity data is present, it adds an activity
 * recognition section. IOExceptions are printed and not rethrown, so output may stop partway.
 */
package unnamed

import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.LinkedList

class TripJsonWriter {

    fun writeTrip(writer: JsonWriter, dataSource: EventSink2, config: ConfigSettings) {
        try {
            writer.name("trip_id").value(dataSource.tripId)
            DeviceInfo3.writeAppInfo(writer)
            writer.name("summary")
            writer.beginObject()
            writer.name("detection_ts").value(dataSource.detectionTimestamp)
            writer.name("detection_dt").value(DateFormatUtils.formatTime(dataSource.detectionTimestamp, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"))
            writer.endObject()
            // Written only when activityData is non-null and hasItems is true. writeActivities
            // separately requires items to be non-empty.
            dataSource.activityData?.takeIf { it.hasItems }?.let {
                writeActivities(writer, it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun writeActivities(jsonWriter: JsonWriter, activityData: PendingItemList) {
        if (activityData.items.isNotEmpty()) {
            // Iterates over a LinkedList copy of items taken at this point rather than over the
            // live list.
            val arrayList = LinkedList(activityData.items)
            try {
                jsonWriter.name("activity_recognition")
                jsonWriter.beginObject()
                jsonWriter.name("motion_activities")
                jsonWriter.beginArray()
                for (motionActivity in arrayList) {
                    // Entries with no detected activities are skipped. If every entry is empty,
                    // motion_activities is written as an empty array.
                    if (motionActivity.detectedActivities.isNotEmpty()) {
                        jsonWriter.beginObject()
                        jsonWriter.name("ts").value(motionActivity.timestamp)
                        jsonWriter.name("detected")
                        jsonWriter.beginArray()
                        for (detectedActivity in motionActivity.detectedActivities) {
                            jsonWriter.beginObject()
                            jsonWriter.name("confidence").value(detectedActivity.confidence)
                            jsonWriter.name("activity_type").value(detectedActivity.activityType)
                            jsonWriter.endObject()
                        }
                        jsonWriter.endArray()
                        jsonWriter.endObject()
                    }
                }
                jsonWriter.endArray()
                jsonWriter.endObject()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    companion object;
}
