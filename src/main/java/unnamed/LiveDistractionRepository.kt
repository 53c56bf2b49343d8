/*
 * Caches the single latest distraction record and republishes it, with sync metadata, through a
 * replaying subject. persistData saves remote data, records whether the save succeeded and when,
 * then reloads local storage; loadLocalData reads the stored list and emits a DistractionInfo
 * built from its first item plus the stored time and flag. getStateFlow triggers a load and
 * returns the subject, so subscribers get the latest state immediately once one exists.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

class LiveDistractionRepository(
    storage: ListStorage,
    private val kvStorage: KeyValueStorage,
    remoteApi: RemoteApi<GyroData>,
    dataSyncDispatcher: DataTypeChecker
) : LiveDataRepository<GyroData>(
    storage, remoteApi, dataSyncDispatcher
) {

    private val LAST_UPDATE_STATE_KEY = "p_d_last_upd_st_key"
    private val LAST_UPDATE_TIME_KEY = "p_d_last_upd_ti_key"

    private val stateSubject = BehaviorSubject.create<DistractionInfo>()

    private val cachedState = AtomicReference<DistractionInfo>()


    /**
     * A null list counts as unchanged and saves nothing; otherwise the result is whatever the
     * asynchronous save reports.
     */
    private suspend fun isDataChanged(receivedData: List<GyroData>?): Boolean {
        return if (receivedData != null) {
            val isSuccess = saveDataAsync(receivedData).await()
            isSuccess
        } else {
            false
        }
    }

    override fun getEntityClass(): Class<GyroData> = GyroData::class.java

    override fun getLocalDao(): DataSource<GyroData> =
        JsonBodyParser(GyroData::class.java)


    /**
     * Resets the stored success flag to false once the base sync finishes.
     */
    override fun onSyncComplete() {
        super.onSyncComplete()
        saveSyncedFlag(false)
    }

    private fun saveSyncedFlag(isSynced: Boolean) {
        kvStorage.putBoolean(LAST_UPDATE_STATE_KEY, isSynced, false)
    }

    /**
     * A successful save stores true and the current time; any other outcome stores false and
     * leaves the previous time in place.
     */
    override suspend fun persistData(receivedData: List<GyroData>?) {
        if (isDataChanged(receivedData)) {
            saveSyncedFlag(true)
            saveLastUpdateTime()
        } else {
            saveSyncedFlag(false)
        }
        loadLocalData()

    }

    fun refresh() {
        clearRemote()
        syncDataRemote(true)
    }

    fun getStateFlow(): Observable<DistractionInfo> {
        loadDataIfNeeded()
        return stateSubject
    }

    /**
     * The local load runs on a background coroutine and is skipped once a state is cached, while
     * the remote sync starts at once without waiting for it.
     */
    fun loadDataIfNeeded() {
        GlobalScope.launch(Dispatchers.Default) {
            if (cachedState.get() == null) loadLocalData()
        }
        syncDataRemote()
    }

    /**
     * An empty stored list emits nothing; only element 0 is published, with defaults 0 and false
     * when the metadata keys are absent.
     */
    private suspend fun loadLocalData() {
        loadDataAsync().await().let {
            if (it.isNotEmpty()) {
                val data = DistractionInfo(
                    lastUpdateTime = kvStorage.getLong(LAST_UPDATE_TIME_KEY, 0L),
                    lastUpdateAttemptStatus = kvStorage.getBoolean(LAST_UPDATE_STATE_KEY, false),
                    data = it[0]
                )
                cachedState.set(data)
                stateSubject.onNext(cachedState.get())
            }
        }

    }

    fun saveLastUpdateTime() {
        kvStorage.putLong(LAST_UPDATE_TIME_KEY, System.currentTimeMillis(), false)
    }

    /**
     * After clearing, the next loadDataIfNeeded reloads from local storage.
     */
    override fun clearCache() {
        cachedState.set(null)
    }


}
