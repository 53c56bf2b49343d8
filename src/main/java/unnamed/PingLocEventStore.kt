/*
 * Wraps the ping-location DAO, taken from the app database on first use. If the DAO is null,
 * writes are dropped, count is 0 and reads return an empty list. lazy caches a null result too, so
 * a null DAO stays null. allEvents uses Int.MAX_VALUE as an unlimited count.
 */
package unnamed

object PingLocEventStore {

    private val daoLazy: Lazy<PingLocEventDao?> = lazy {
        getDao()
    }

    private fun getDao(): PingLocEventDao? {
        return ServiceLocator3.appDataBase.pingLocEventDao()
    }

    fun addEvent(event: PingLocationEvent?) {
        daoLazy.value?.insert(event)
    }

    val count: Long
        get() = daoLazy.value?.getCount() ?: 0

    fun saveEvents(events: List<PingLocationEvent>) {
        daoLazy.value?.insertAll(events)
    }

    fun getEvents(maxCount: Int): List<PingLocationEvent> {
        val events = daoLazy.value?.getEvents(maxCount)

        if (events != null) {
            return events
        }

        return emptyList()
    }

    val allEvents: List<PingLocationEvent>
        get() = this.getEvents(Int.MAX_VALUE)
}
