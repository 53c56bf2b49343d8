package unnamed

/** A trip's start or end address is the SDK's AddressInfo (what BaseTripData stores). */
typealias TripAddress = AddressInfo
