/*
 * Base for repositories that load entities from local storage and refresh them from a remote API.
 * Loads and saves run asynchronously on the IO dispatcher. A remote sync fetches data and passes
 * it to the subclass's persistData on success, or calls onSyncComplete on failure. Subclasses
 * supply the entity class and the local DAO used by both paths.
 */
package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

abstract class LiveDataRepository<T>(
    protected val storage: ListStorage,
    protected val remoteApi: RemoteApi<T>,
    protected val dataSyncDispatcher: DataTypeChecker
) : Repository {

    /**
     * It has one permit, so overlapping sync launches run their fetch-and-persist steps one at a
     * time.
     */
    private val syncMutex: Semaphore = Semaphore(1)
    abstract fun getEntityClass(): Class<T>
    abstract fun getLocalDao(): DataSource<T>

    open fun loadDataAsync(): Deferred<List<T>> {
        return GlobalScope.async(Dispatchers.IO) { storage.loadAll(getEntityClass(), getLocalDao()) }
    }

    fun syncDataRemote(force: Boolean = false) {
        // Passing force skips the check. By default, a sync runs only if the dispatcher supports
        // the entity class.
        if (force || shouldSyncRemote()) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    syncMutex.acquire()
                    val remoteData = remoteApi.fetchData()
                    if (remoteData.isSuccessful) {
                        persistData(remoteData.data)
                    } else {
                        onSyncComplete()
                    }
                } finally {
                    syncMutex.release()
                }
            }
        }
    }

    fun clearRemote() {
        remoteApi.clear()
    }

    protected open fun shouldSyncRemote(): Boolean {
        return dataSyncDispatcher.supports(getEntityClass())
    }

    protected open fun onSyncComplete() {
    }

    protected abstract suspend fun persistData(data: List<T>?)

    protected open fun saveDataAsync(data: List<T>): Deferred<Boolean> {
        return GlobalScope.async(Dispatchers.IO) { storage.saveAll(data, getLocalDao()) }
    }
}
