package unnamed

/** One barometer sample of the trip's pressure history: sensor event time and pressure (hPa). */
data class TripSegment(val timestamp: Long, val pressure: Float)
