package unnamed

/**
 * The summary of a finished trip (TripDataSource.tripSummary), built by TripRecorder.buildTripInfo
 * once the trip's summary record is set.
 */
class TripSummary2 private constructor(builder: Builder) {
    val tripId: String? = builder.tripId
    val timestamp: Long = builder.timestamp
    val heading: Float = builder.heading
    val routeId: Int = builder.routeId
    /** Straight-line meters between the first and the detected location. */
    val linearDistance: Long = builder.linearDistance
    val compensatedValue: Float = builder.compensatedValue
    /** Milliseconds. */
    val compensatedDuration: Long = builder.compensatedDuration
    val startLocation: GeoPoint? = builder.startLocation
    val currentLocation: GeoPoint? = builder.currentLocation

    // The names TripDataBuilder reads into BaseTripData.
    /** The start point's check value (BaseTripData.confidence): the linear distance, in meters. */
    val confidence: Float
        get() = linearDistance.toFloat()
    val lastUpdate: Long
        get() = timestamp
    /** The driven distance in miles (the summary record's heading figure: mph times hours). */
    val distance: Double
        get() = heading.toDouble()
    /** Milliseconds (routeId holds the driving seconds times 1000). */
    val duration: Long
        get() = routeId.toLong()

    class Builder {
        internal var tripId: String? = null
        internal var timestamp: Long = 0
        internal var heading: Float = 0f
        internal var routeId: Int = 0
        internal var linearDistance: Long = 0
        internal var compensatedValue: Float = 0f
        internal var compensatedDuration: Long = 0
        internal var startLocation: GeoPoint? = null
        internal var currentLocation: GeoPoint? = null

        fun tripId(value: String?) = apply { tripId = value }
        fun timestamp(value: Long) = apply { timestamp = value }
        fun heading(value: Float) = apply { heading = value }
        fun routeId(value: Int) = apply { routeId = value }
        fun linearDistance(value: Long) = apply { linearDistance = value }
        fun compensatedValue(value: Float) = apply { compensatedValue = value }
        fun compensatedDuration(value: Long) = apply { compensatedDuration = value }
        fun startLocation(value: GeoPoint?) = apply { startLocation = value }
        fun currentLocation(value: GeoPoint?) = apply { currentLocation = value }

        fun build(): TripSummary2 = TripSummary2(this)
    }
}
