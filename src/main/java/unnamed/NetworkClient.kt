package unnamed

import com.pririvia.core.common.wrk.WorkScheduler

/**
 * Keeps the driver's statistics fresh: the overall score the server sends is cached in storage
 * (StatsUpdateTask) and is dropped and fetched again when the app is upgraded, since a new version
 * may read it differently.
 */
class NetworkClient(private val storage: KeyValueStorage) {
    fun onUpgrade() {
        storage.remove(StorageKeys.storeKey)
        WorkScheduler.scheduleStatsUpdate(true)
    }
}
