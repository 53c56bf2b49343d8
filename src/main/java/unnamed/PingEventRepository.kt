/*
 * Singleton wrapper over the ping event DAO, fetched once and lazily from the service locator's
 * database. With a null DAO, writes do nothing and reads return 0, an empty list or null.
 */
package unnamed

object PingEventRepository {
    val dao: PingEventDao? by lazy {
        ServiceLocator3.instance.appDataBase.pingEventDao()
    }

    fun deleteOlderThan(timestampInSeconds: Long) {
        dao?.deleteOlderThan(timestampInSeconds)
    }

    fun getLastEventTime(): Long {
        return dao?.lastEventTime() ?: 0
    }

    fun getEvents(eventId: Long, limit: Int): List<PingEvent> {
        return dao?.getEvents(eventId, limit) ?: emptyList()
    }

    fun getEventCount(): Long? {
        return dao?.eventCount()
    }

    fun insertEvent(item: PingEvent) {
        dao?.insert(item)
    }
}
