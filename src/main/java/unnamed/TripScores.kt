package unnamed

/** The scores of a recorded trip (TripDataSource.scores); a new trip starts with an empty one. */
class TripScores
