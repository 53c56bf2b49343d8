package unnamed

import java.util.LinkedList

/**
 * Turns a finished trip's detector output into its events: the logged peaks become DrivingEvents
 * in the typed lists and on the timeline (writeAllEvents), the calls are totalled by the speed they
 * were made at and kept as call events (computeDurationTotals), the call events join the timeline
 * (emitAllEvents), and removeDuplicates drops repeats. Logged times are relative to tripTs.
 */
object TimelineEvents {

    /** A call counts as made on the highway from this average speed (mph) up. */
    private const val HIGHWAY_SPEED_MPH = 45.0

    private fun toEvent(type: String, entry: ShotLogger.Entry, tripTs: Long): DrivingEvent {
        val event = DrivingEvent(DrivingEvent.typeCodes[type]!!)
        event.timestamp = tripTs + entry.time
        event.location = doubleArrayOf(entry.angleX, entry.angleY)
        event.speed = entry.x.toInt()
        event.magnitude = entry.level.toDouble()
        event.severity = entry.kind
        event.duration = entry.duration.toInt()
        return event
    }

    /** Acceleration peaks as "Accel", braking peaks as "Brake", gyro-confirmed events as "Corner". */
    fun writeAllEvents(dataSource: EventSink2, coreManager: FlightSession, tripTs: Long) {
        val logger = coreManager.shotLogger
        for (entry in logger.shotsA) {
            val event = toEvent("Accel", entry, tripTs)
            dataSource.addRapidAccelEvent(event)
            dataSource.addMarker(EventWrapper(event))
        }
        for (entry in logger.shotsB) {
            val event = toEvent("Brake", entry, tripTs)
            dataSource.addHardBrakeEvent(event)
            dataSource.addMarker(EventWrapper(event))
        }
        for (entry in logger.shotsC) {
            val event = toEvent("Corner", entry, tripTs)
            dataSource.addCorneringEvent(event)
            dataSource.addMarker(EventWrapper(event))
        }
    }

    /**
     * Records each call that started during the trip as a "Call" event at the trail position of
     * its start, and returns the call time (ms) made at highway speed and the rest:
     * [highway, city]. A call's speed is the average trail speed over the call.
     */
    fun computeDurationTotals(
        dataSource: EventSink2,
        coreManager: FlightSession,
        gpsTrail: LocationTrail,
        callCollector: CallRelatedEventsCollector,
        tripTs: Long
    ): LongArray {
        var highway = 0L
        var city = 0L
        for (call in callCollector.calls) {
            if (call.start < tripTs || call.duration == 0L) continue
            val fixes = gpsTrail.getLocationsBetween(call.end, call.start)
            val speed = if (fixes.isEmpty()) coreManager.mCurrentSpeed.toDouble()
            else fixes.map { it.speed.toDouble() }.average()
            if (speed >= HIGHWAY_SPEED_MPH) highway += call.duration else city += call.duration
            val event = DrivingEvent(DrivingEvent.typeCodes["Call"]!!)
            event.timestamp = call.start
            event.duration = call.duration.toInt()
            event.speed = speed.toInt()
            gpsTrail.getLocationAt(call.start)?.let { event.location = doubleArrayOf(it.latitude, it.longitude) }
            dataSource.addPhoneUseEvent(event)
        }
        return longArrayOf(highway, city)
    }

    /** The phone-use events (calls) join the timeline as lasting events. */
    fun emitAllEvents(dataSource: EventSink2, coreManager: FlightSession, gpsTrail: LocationTrail, tripTs: Long) {
        for (event in dataSource.phoneUseEvents) {
            if (event == null) continue
            if (event.location == null) {
                gpsTrail.getLocationAt(event.timestamp)?.let { event.location = doubleArrayOf(it.latitude, it.longitude) }
            }
            dataSource.addMarker(DurationEvent(event))
        }
    }

    /** Keeps the first of the events with the same time and type; drops nulls. */
    fun removeDuplicates(events: LinkedList<TripEvent3?>) {
        val seen = HashSet<Pair<Long, Int>>()
        val iterator = events.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val type = (event as? EventWrapper)?.getEvent()?.type ?: -1
            if (event == null || !seen.add(event.timestamp to type)) {
                iterator.remove()
            }
        }
    }
}
