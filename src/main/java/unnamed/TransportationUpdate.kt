package unnamed

/**
 * A trip's transportation mode as the server set it: the trip's start timestamp, the mode id
 * (TripTypeHelper) and the server's reason.
 */
data class TransportationUpdate(val tripStartTs: Long, val mode: Int, val reason: String?)
