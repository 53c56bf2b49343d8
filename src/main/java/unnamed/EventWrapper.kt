package unnamed

import com.google.gson.Gson
import com.google.gson.stream.JsonWriter

/**
 * A driving event placed on the trip's timeline (TripDataSource.markers). b() is its time (ms);
 * the trip file writes the wrapped DrivingEvent under its own JSON keys, and BaseTripData groups
 * the wrapped events by type.
 */
open class EventWrapper(private val event: DrivingEvent) : TripEvent3 {

    fun getEvent(): DrivingEvent = event

    /** The event's time (ms). */
    fun b(): Long = event.timestamp

    override val timestamp: Long
        get() = b()

    override fun write(writer: JsonWriter) {
        Gson().toJson(event, DrivingEvent::class.java, writer)
    }
}
