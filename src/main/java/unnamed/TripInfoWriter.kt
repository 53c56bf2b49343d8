package unnamed

import com.google.gson.stream.JsonWriter

/**
 * Writes the general part of a trip info file into an object the caller has opened: the file
 * format version, the app and device info, and the trip's summary (detection time and mode).
 */
class TripInfoWriter {

    fun writeTripInfo(writer: JsonWriter, dataSource: EventSink2, config: ConfigSettings) {
        writer.name("format_ver").value(SdkUtils.getSdkVersion())
        DeviceInfo3.writeAppInfo(writer)
        writer.name("summary")
        writer.beginObject()
        writer.name("detection_ts").value(dataSource.detectionTimestamp())
        writer.name("detection_dt").value(
            DateFormatUtils.formatTime(dataSource.detectionTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
        )
        writer.name("mode").value(dataSource.modeName)
        writer.endObject()
    }
}
