/*
 * Declares storage for connection items: the last sync time, the list and the latest item, adding,
 * clearing and counting per uid, and batch update or save with a SyncCallback.
 */
package unnamed

/**
 * Интерфейс для работы с локальными данными
 */
interface LocalDataSync {
    var lastSyncTime: Long
    val locationDao: ConnectionList
    val latestLocation: ConnectionItem?

    fun addLocation(location: ConnectionItem?)
    fun clearLocations(uid: String)
    fun countLocations(uid: String): Int
    fun updateLocations(locations: List<ConnectionItem>, callback: SyncCallback)
    fun saveLocations(locations: List<ConnectionItem>, callback: SyncCallback)
    /**
     * Both parameters have defaults, so callers may omit them.
     */
    fun fetchAndSyncLocalData(callback: SyncCallback? = null, forceSync: Boolean = false)
}
