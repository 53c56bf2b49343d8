package unnamed

/**
 * Always reports ready but inactive.
 */
class SettingsProvider3 : ServiceRegistry.Session {

    override val isActive: Boolean
        get() = false

    override val isReady: Boolean
        get() = true

    override fun getTrip(): Settings {
        return SettingsManager.getInstance()
    }

    override fun reset() {
        ServiceRegistry.dataLoader.reset()
    }
}
