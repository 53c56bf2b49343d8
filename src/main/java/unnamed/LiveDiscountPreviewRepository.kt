package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import io.reactivex.Single
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.atomic.AtomicReference

class LiveDiscountPreviewRepository(storage: ListStorage, remoteApi: RemoteApi<BarometricData>, dataSyncDispatcher: DataTypeChecker) :
        LiveDataRepository<BarometricData>(storage, remoteApi, dataSyncDispatcher) {

    private val updates = BehaviorSubject.create<BarometricData>()
    private val latestData = AtomicReference<BarometricData?>()

    fun loadDataIfNeeded() {
        // Load cached data if nothing is loaded yet
        GlobalScope.launch(Dispatchers.Default) {
            // The check runs inside the coroutine, so the cache is read only if no value has been
            // stored by the time the coroutine starts.
            if (latestData.get() == null) {
                loadLocalData()
            }
        }

        // Trigger data load in background
        syncDataRemote()
    }

    private suspend fun loadLocalData() {
        val list = loadDataAsync().await()
        // An empty cache leaves the current value and the update stream untouched; only the first
        // item is kept and published.
        if (list.isNotEmpty()) {
            latestData.set(list[0])
            updates.onNext(latestData.get()!!)
        }
    }

    suspend fun shouldSync(list: List<BarometricData>?): Boolean {
        // A null list skips saving and reports false, so no reload follows.
        return if (list != null) {
            saveDataAsync(list).await()
        } else
            false
    }

    override suspend fun persistData(data: List<BarometricData>?) {
        if (shouldSync(data)) {
            loadLocalData()
        }
    }

    fun getUpdates(): Observable<BarometricData> {
        loadDataIfNeeded()
        return updates
    }

    fun forceUpdateAndGetDiscountPreviewData(): Single<BarometricData> {
        return Single.create<BarometricData> { emitter ->
            runBlocking {
                var data: BarometricData? = null

                val result = remoteApi.fetchData()
                if (result.isSuccessful) {
                    result.data?.let {
                        data = it.firstOrNull()
                    }
                }

                // Falls back to the last known value when the fetch fails or returns no items.
                if (data == null) data = latestData.get()

                // Runs even after a failed fetch; a null item list saves nothing and reloads
                // nothing.
                persistData(result.data)
                emitter.onSuccess(data!!)
            }
        }
    }

    override fun clear() {
        latestData.set(null)
    }

    override fun getEntityClass(): Class<BarometricData> {
        return BarometricData::class.java
    }

    override fun getLocalDao(): DataSource<BarometricData> {
        return JsonBodyParser(BarometricData::class.java)
    }

    override fun onSyncComplete() {
        super.onSyncComplete()
    }

}
