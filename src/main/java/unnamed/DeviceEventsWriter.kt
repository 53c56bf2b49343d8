/*
 * Writes a trip's device events as a JSON array named device_events, one object per event. It
 * sorts the data source's own list by timestamp in place before writing.
 */
package unnamed

import com.google.gson.stream.JsonWriter

class DeviceEventsWriter {
    companion object {
    }

    fun writeDeviceEvents(writer: JsonWriter, dataSource: TripDataSource, config: ConfigSettings) {
        writer.name("device_events")
        writer.beginArray()
        val deviceEvents = dataSource.deviceEvents
        synchronized(deviceEvents) {
            // order events by timestamp
            deviceEvents.sortWith(compareBy { it?.timestamp })
            for (deviceEvent in deviceEvents) {
                writer.beginObject()
                // A null entry still yields an empty object, and compareBy sorts null timestamps
                // first.
                deviceEvent?.writeJson(writer)
                writer.endObject()
            }
        }
        writer.endArray()
    }
}
