package unnamed

import com.google.gson.stream.JsonWriter

class TripJsonSerializer {

    /**
     * Writes the trip id and the trip's sections to the given writer.
     */
    fun writeTrip(writer: JsonWriter, dataSource: EventSink2, config: ConfigSettings) {

        // Writes in a fixed order: trip id, info, device events, then the GPS trail. The writer
        // must already be inside an open object.
        writer.name("trip_id").value(dataSource.tripId())
        TripInfoWriter().writeTripInfo(writer, dataSource, config)
        DeviceEventsWriter().writeDeviceEvents(writer, dataSource, config)
        GpsTrailWriter().export(writer, dataSource, config)
    }

    companion object
}
