package unnamed

/** Extra details of a recorded trip (TripDataSource.details); a new trip starts with an empty one. */
class TripDetails
