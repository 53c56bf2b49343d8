package unnamed

/** The trip record's Bluetooth event list holds BtTripTracker's events. */
typealias TripEvent2 = BtEventItem
