package unnamed

object PingLocEventStore {

    /**
     * The DAO is looked up once, on first use. A null result is kept as well, and then every call
     * does nothing.
     */
    private val daoLazy: Lazy<PingLocEventDao?> = lazy {
        getDao()
    }

    private fun getDao(): PingLocEventDao? {
        return ServiceLocator3.getAppDataBase().pingLocEventDao()
    }

    fun addEvent(event: PingLocEvent?) {
        daoLazy.value?.insert(event)
    }

    /**
     * Gives 0 when there is no DAO.
     */
    val count: Long
        get() = daoLazy.value?.getCount() ?: 0

    fun saveEvents(events: List<PingLocEvent>) {
        daoLazy.value?.insertAll(events)
    }

    fun getEvents(maxCount: Int): List<PingLocEvent> {
        val events = daoLazy.value?.getEvents(maxCount)

        if (events != null) {
            return events
        }

        return emptyList()
    }

    /**
     * Int.MAX_VALUE works as "no limit".
     */
    val allEvents: List<PingLocEvent>
        get() = this.getEvents(Int.MAX_VALUE)
}
