package unnamed

import com.google.gson.stream.JsonWriter

class DeviceEventsWriter {
    companion object {
    }

    fun writeDeviceEvents(writer: JsonWriter, dataSource: TripDataSource, config: ConfigSettings) {
        writer.j0("device_events")
        writer.h()
        val deviceEvents = dataSource.getDeviceEvents()
        // The list's own lock is held while events are sorted in place and written, so the stored
        // list stays ordered by timestamp afterwards.
        synchronized(deviceEvents) {
            // order events by timestamp
            deviceEvents.sortWith(compareBy { it.timestamp })
            for (deviceEvent in deviceEvents) {
                writer.n()
                deviceEvent.write(writer)
                writer.y()
            }
        }
        writer.s()
    }
}
