package unnamed

/** A trip location (latitude, longitude, altitude) is the SDK's GeoPoint. */
typealias GeoLocation = GeoPoint
