package unnamed

/**
 * A three-part version number, major.minor.patch.
 */
data class VersionInfo(val major: Int, val minor: Int, val patch: Int)
