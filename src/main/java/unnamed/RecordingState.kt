package unnamed

/** The recording state a trip's data and sensor recorder read is the trip's start context. */
typealias RecordingState = TripContext
