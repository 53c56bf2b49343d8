package unnamed

/**
 * raw vehicle data storage
 */
open abstract class VehicleDataRepository<T : TimedListener>(
        protected val vehicleId: String, storage: ListStorage,
        protected val kvStorage: KeyValueStorage, remoteApi: RemoteApi<T>,
        dataSyncDispatcher: DataTypeChecker)
    : LiveRepositoryWithItemsCache<T>(storage, remoteApi, dataSyncDispatcher) {

    /**
     * Local item state changes only after postEnrollment returns true. A missing or empty
     * enrollment id, or a false result, throws DataException instead.
     */
    private fun enroll(state: Boolean, timestamp : Long, itemId : String) {
        val enrollmentId  = ServiceLocator.instance.userData.enrollmentId;
        if (enrollmentId != null && !enrollmentId.isEmpty()) {
            if (postEnrollment(state.toInt(), timestamp, itemId, enrollmentId, vehicleId)) {
                updateItemState(state, itemId, timestamp)
                refresh()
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

    open fun enrollAsync(itemId : String, state: Boolean, timestamp : Long): es {
        return es.e { enroll(state, timestamp, itemId) }
                .f(w6.a())
                .j(jk2.b())
    }

    /**
     * Items that are missing or not a TimedListener are left untouched. Observers are notified
     * before the items are saved.
     */
    fun updateItemState(state: Boolean, itemId: String, timestamp: Long){
        val item = getItem(itemId)
        if (item is TimedListener){
            item.onEnabled(state)
            item.onTime(timestamp)
            //notify observers
            itemsSubject.d(items)
            saveItems()
        }
    }

    @Synchronized
    protected open fun observeItems2(): cs1<List<T>> {
        return super.observeItems()
    }

    /**
     * An empty list never replaces the cached items and is not saved. Any other list is written to
     * storage and accepted.
     */
    override suspend fun shouldReplaceItems(incomingList: List<T>): Boolean {
        if(incomingList.isEmpty()) return false
        //always save items
        saveDataAsync(incomingList).j0()
        return true
    }

    /**
     * Stored items are keyed by vehicleId and dataType, so each vehicle keeps its own list.
     */
    override fun loadDataAsync(): p70<List<T>> {
        return bw0.b {
            storage.loadItem(  itemClass, vehicleId, dataType)
        }
    }

    override fun saveDataAsync(data: List<T>): p70<Boolean> {
        return bw0.b {
            storage.updateItem(data, vehicleId, dataType)
        }
    }
}
