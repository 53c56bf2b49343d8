package unnamed

import com.google.gson.stream.JsonWriter

/**
 * One driving-pass event of a trip (TripDataSource.drivePassEvents). TripDataWriter2 writes each
 * into the "data" array of the DRV_PASS file.
 */
interface DrivePassEvent {
    /** Writes this event as one JSON value. */
    fun writeTo(writer: JsonWriter)
}
