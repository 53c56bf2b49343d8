/*
 * Keeps the latest AgentData in a BehaviorSubject, so every subscriber receives the current value
 * at once. observeData() loads the local copy on an IO coroutine if nothing has been emitted yet,
 * and it starts a remote sync at the same time. When persistData saves new data, the local data is
 * reloaded and its first element is emitted.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LiveAgentRepository(
    storage: ListStorage,
    remoteApi: RemoteApi<AgentData>,
    dataSyncDispatcher: DataTypeChecker
) : LiveDataRepository<AgentData>(storage, remoteApi, dataSyncDispatcher) {

    /**
     * Holds at most one current AgentData and replays it to each new subscriber.
     */
    private val dataSubject: BehaviorSubject<AgentData> = BehaviorSubject.create()

    override fun onDestroy() {

    }

    override fun getEntityClass() = AgentData::class.java

    override fun getLocalDao(): DataSource<AgentData> {
        return JsonBodyParser(AgentData::class.java)
    }

    fun observeData(): Observable<AgentData> {
        // The local load runs in the background, so the returned subject may emit only after this
        // method has returned.
        loadDataIfNeeded()
        return dataSubject
    }

    private fun loadDataIfNeeded() {
        GlobalScope.launch(Dispatchers.IO) {
            if (dataSubject.hasValue().not()) {
                loadLocalData()
            }
        }
        // Runs on the caller's thread without waiting for the local load, so the remote sync and
        // the local load can overlap.
        syncDataRemote()
    }

    private suspend fun loadLocalData() {
        val localData = loadDataAsync().await()
        // Only the first stored item is emitted. An empty result emits nothing and leaves the
        // subject without a value.
        if (localData.isNotEmpty()) {
            dataSubject.onNext(localData[0])
        }
    }

    override suspend fun persistData(data: List<AgentData>?) {
        if (!hasNewData(data)) {
            return
        }
        loadLocalData()
    }

    /**
     * Null data counts as no new data. Otherwise the result of the save decides whether the local
     * data is reloaded.
     */
    private suspend fun hasNewData(data: List<AgentData>?) = data?.let {
        saveDataAsync(data).await()
    } ?: false
}
