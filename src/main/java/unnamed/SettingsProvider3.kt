/*
 * Fixed session that is never active and always ready: getTrip returns the shared UnitFormatter
 * instance and reset clears the loader's trips.
 */
package unnamed

class SettingsProvider3 : ServiceRegistry.Session {

    override val isActive: Boolean
        get() = false

    override val isReady: Boolean
        get() = true

    override fun getTrip(): UnitFormatter {
        return UnitFormatter.instance
    }

    override fun reset() {
        ServiceRegistry.dataLoader.clearTrips()
    }
}
