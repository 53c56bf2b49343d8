/*
 * Adds per-vehicle storage and an enrollment step to the live item-cached repository. enrollAsync
 * runs enroll on the io scheduler; enroll posts the state through the subclass's postEnrollment
 * and, on success, updates the local item, republishes and saves the list, then starts a remote
 * sync. Loading and saving go through storage keyed by vehicleId on the IO dispatcher.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * raw vehicle data storage
 */
open abstract class VehicleDataRepository<T : TimedListener>(
        protected val vehicleId: String, storage: ListStorage,
        protected val kvStorage: KeyValueStorage, remoteApi: RemoteApi<T>,
        dataSyncDispatcher: DataTypeChecker)
    : LiveRepositoryWithItemsCache<T>(storage, remoteApi, dataSyncDispatcher) {

    private fun enroll(state: Boolean, timestamp : Long, itemId : String) {
        val enrollmentId  = ServiceLocator3.userData.enrollmentId;
        // A null or empty enrollment id throws "no enrollment"; a false from postEnrollment falls
        // through to "request failed", so the Completable errors in both cases.
        if (enrollmentId != null && !enrollmentId.isEmpty()) {
            if (postEnrollment(if (state) 1 else 0, timestamp, itemId, enrollmentId, vehicleId)) {
                updateItemState(state, itemId, timestamp)
                syncDataRemote(true)
                return
            }
        } else {
            throw DataException("no enrollment")
        }
        //enrollment failed
        throw DataException("request failed")
    }

    abstract fun postEnrollment(completed : Int, timestamp : Long, serviceId : String, enrollmentId : String,
                                vehicleId: String) : Boolean

    open fun enrollAsync(itemId : String, state: Boolean, timestamp : Long): Completable {
        return Completable.fromAction { enroll(state, timestamp, itemId) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    fun updateItemState(state: Boolean, itemId: String, timestamp: Long){
        val item = getItemById(itemId)
        // A lookup result that is not a TimedListener, including null, is skipped, with no
        // observer update or save.
        if (item is TimedListener){
            item.onEnabled(state)
            item.onTime(timestamp)
            //notify observers
            itemsSubject.onNext(rawItems)
            saveItems()
        }
    }

    @Synchronized
    protected open fun observeItems2(): Observable<List<T>> {
        return super.observeItems()
    }

    override suspend fun shouldReplaceItems(incomingList: List<T>): Boolean {
        // An empty incoming list never replaces cached items; any other list is saved first, and
        // the method waits for that save before returning true.
        if(incomingList.isEmpty()) return false
        //always save items
        saveDataAsync(incomingList).await()
        return true
    }

    override fun loadDataAsync(): Deferred<List<T>> {
        return GlobalScope.async(Dispatchers.IO) {
            storage.loadItem(  getEntityClass(), vehicleId, getLocalDao())
        }
    }

    override fun saveDataAsync(data: List<T>): Deferred<Boolean> {
        return GlobalScope.async(Dispatchers.IO) {
            storage.updateItem(data, vehicleId, getLocalDao())
        }
    }
}
