package unnamed

/** The recorder's trip data sink is the trip's data source (TripRecord2). */
typealias EventSink2 = TripDataSource
