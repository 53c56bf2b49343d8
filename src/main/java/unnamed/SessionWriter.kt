package unnamed

/** The trip recorder's session log writer (CPU details per trip) is the trip logger. */
typealias SessionWriter = TripLogger
