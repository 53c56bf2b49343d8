package unnamed

import com.google.gson.stream.JsonWriter

/**
 * A timeline event of a trip as the trip file lists it ("events"): its time (ms) and its own
 * JSON object, written by the event itself.
 */
interface TripEvent3 {
    val timestamp: Long

    fun write(writer: JsonWriter)
}
