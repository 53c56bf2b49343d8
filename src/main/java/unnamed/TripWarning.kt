package unnamed

/** A warning raised while a trip was recorded (TripDataSource.warnings). */
class TripWarning
