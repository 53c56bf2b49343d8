/*
 * Shared by one batch of connection updates through a common flag and counter; the response that
 * empties the counter also starts a refetch of the stored list.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

class ConnectionResultCallback(private val holder: BooleanHolder, private val counter: AtomicInteger, private val callback: SyncCallback, private val repo: CarConnectionRepo) : CarConnectionApiImpl.UpdateCallback {
    // Reports once every update has answered; successful if any of them returned 200
    @Synchronized
    override fun onResponse(statusCode: Int, error: String?, connectionItem: ConnectionItem?) {
        // Locks the shared holder, since @Synchronized guards only this one instance.
        val remaining = synchronized(holder) {
            holder.value = holder.value || statusCode == 200
            counter.decrementAndGet()
        }
        if (remaining == 0) {
            callback.onUpdateCompleted(holder.value)
            repo.fetchAndSyncLocalData()
        }
    }
}
