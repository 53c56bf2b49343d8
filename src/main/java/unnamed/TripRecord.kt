/*
 * Holds one trip as a mutable record. The no-argument constructor leaves every number at zero,
 * tags and segmentIds null and tripType NONE, and callers fill fields one by one through the
 * setters. Nothing here validates or links fields, so values such as startTime and endTime are
 * kept as given.
 */
package unnamed

import com.pririvia.sdk.model.TripType

class TripRecord() {
    /** A trip the SDK reports to the host: its id and its start and end times. */
    constructor(id: Long, startTime: Long, endTime: Long) : this() {
        // The id is kept in startTimestamp; the class has no separate id field.
        this.startTimestamp = id
        this.startTime = startTime
        this.endTime = endTime
    }

    var rating: Float = 0f
    var routeCount: Int = 0
    var stopCount: Int = 0
    var delay: Int = 0
    var waitTime: Int = 0
    var retryCount: Int = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var pauseTime: Long = 0
    var resumeTime: Long = 0
    var cancelTime: Long = 0
    var speed: Float = 0f
    var startTimestamp: Long = 0
    var endTimestamp: Long = 0
    /**
     * Null until assigned, so readers must handle a missing map as well as an empty one.
     */
    var tags: HashMap<String, Int>? = null
    var tripType: TripType = TripType.NONE
    var routeId: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var heading: Float = 0f
    var passengers: Int = 0
    var luggage: Int = 0
    var children: Int = 0
    var adults: Int = 0
    var seniors: Int = 0
    var segmentIds: LongArray? = null
    var seatCount: Int = 0
    var speedAverage: Float = 0f
    var bearing: Float = 0f
    var accuracy: Float = 0f
    var tolls: Int = 0
    var stops: Int = 0
    var transfers: Int = 0
    var waypoints: Int = 0
    var detours: Int = 0
    var unloads: Int = 0
    var votes: Int = 0
    var weight: Int = 0
    var timestamp: Long = 0
    var pitch: Float = 0f
    var roll: Float = 0f
}
