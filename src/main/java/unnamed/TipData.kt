package unnamed

/**
 * One tip shown with a finished trip: a title and its message. BaseTripData stores the trip's
 * tips and its main tip as these and builds the SDK TripTip from them.
 */
class TipData(
    val title: String?,
    val message: String?
)
