package unnamed

/** The barometer samples the trail file writes are the trip's pressure history entries. */
typealias DeviceSensorData = TripSegment
