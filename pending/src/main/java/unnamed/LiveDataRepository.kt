package unnamed

abstract class LiveDataRepository<T>(
    protected val storage: ListStorage,
    protected val remoteApi: RemoteApi<T>,
    protected val dataSyncDispatcher: DataTypeChecker
) : Repository {

    private val syncMutex: Semaphore = Semaphore(1)
    abstract val entityClass: Class<T>
    abstract val localDao: DataSource<T>

    open fun loadDataAsync(): SuspendableSource<List<T>> {
        return Defaults.primaryDefault.async { storage.loadAll(entityClass, localDao) }
    }

    fun syncDataRemote(force: Boolean = false) {
        // Passing force skips the shouldSyncRemote check.
        if (force || shouldSyncRemote()) {
            Defaults.primaryDefault.launch(AppDispatchers.background) {
                try {
                    // A single permit serialises syncs, so a second sync waits until the first has
                    // fetched and persisted.
                    syncMutex.acquire()
                    val remoteData = remoteApi.fetchData()
                    if (remoteData.isSuccessful) {
                        persistData(remoteData.data)
                    } else {
                        // After a failed fetch, nothing is persisted and only onSyncComplete runs.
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
        return dataSyncDispatcher.supports(entityClass)
    }

    protected open fun onSyncComplete() {
    }

    protected abstract suspend fun persistData(data: List<T>)

    protected open fun saveDataAsync(data: List<T>): SuspendableSource<Boolean> {
        return Defaults.primaryDefault.async { storage.saveAll(data, localDao) }
    }
}
