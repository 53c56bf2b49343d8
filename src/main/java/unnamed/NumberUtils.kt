package unnamed

/** The trail's rounding helpers are the SDK's report rounding (Units). */
typealias NumberUtils = Units
