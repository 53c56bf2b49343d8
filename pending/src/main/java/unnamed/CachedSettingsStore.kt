package unnamed

object CachedSettingsStore {
    private val store: ObjectStore = AnalyticsFacade.updateStore
    private val cacheKey: JsonBodyParser<AlertConfig> = JsonBodyParser(AlertConfig::class.java)
    private var cached: AlertConfig? = null
    private var ready = false

    /**
     * Loads from the store only while nothing is cached, so a null load is retried on the next
     * call.
     */
    fun ensureLoaded() {
        if (cached == null) {
            cached = hr.y(store.load(AlertConfig::class.java, cacheKey))
        }
    }

    fun isLoaded(): Boolean {
        ensureLoaded()
        // Needs both markReady and a loaded value. Nothing here resets ready.
        return this.ready && this.cached != null
    }

    fun clear() {
        store.remove(AlertConfig::class.java)
    }

    fun getData(): AlertConfig? {
        ensureLoaded()
        return cached
    }

    fun markReady() {
        ready = true
    }

    fun save(data: AlertConfig) {
        store.save(yq.b(data), cacheKey)
    }
}
