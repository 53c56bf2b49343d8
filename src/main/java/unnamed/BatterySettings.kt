package unnamed

/**
 * Where a brand keeps its battery settings for apps: the settings app package and the screens to
 * try in order (empty when the brand has none of its own).
 */
class BatterySettings(
    val settingsPackage: String? = null,
    val activities: Array<String> = emptyArray(),
)
