/*
 * Keeps one AlertConfig in memory. The first stored record is loaded lazily from
 * ServiceRegistry.updateStore, and save and clear write through to the store.
 */
package unnamed

object CachedSettingsStore {
    private val store: ListStorage = ServiceRegistry.updateStore
    private val cacheKey: JsonBodyParser<AlertConfig> = JsonBodyParser(AlertConfig::class.java)
    private var cached: AlertConfig? = null
    private var ready = false

    fun ensureLoaded() {
        if (cached == null) {
            // An empty store leaves cached null, so every later call queries the store again.
            cached = store.loadAll(AlertConfig::class.java, cacheKey).firstOrNull()
        }
    }

    fun isLoaded(): Boolean {
        ensureLoaded()
        // True only after markReady and a successful load; clear does not reset ready.
        return this.ready && this.cached != null
    }

    fun clear() {
        store.saveAll(emptyList(), cacheKey)
        cached = null
    }

    fun getData(): AlertConfig? {
        ensureLoaded()
        return cached
    }

    fun markReady() {
        ready = true
    }

    fun save(data: AlertConfig) {
        store.saveAll(listOf(data), cacheKey)
        cached = data
    }
}
