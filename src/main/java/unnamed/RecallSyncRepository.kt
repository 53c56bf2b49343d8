/*
 * Serves recall items through the shared vehicle repository and records recall completion. It
 * saves the state and timestamp in preferences under keys built from the vehicle and recall ids,
 * then reports the status through a JSON network request.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable

class RecallSyncRepository(
    vehicleId: String,
    storage: ListStorage,
    kvStorage: KeyValueStorage,
    remoteApi: RemoteApi<Recall>,
    dataSyncDispatcher: DataTypeChecker
) : VehicleDataRepository<Recall>(vehicleId, storage, kvStorage, remoteApi, dataSyncDispatcher), RecallRepository {
    override fun fetchRecalls(): Observable<List<Recall>> {
        return observeItems()
    }

    override fun submitRecallState(recallId: String, state: Boolean, timestamp: Long): Completable {
        // Truncating division by 1000, e.g. 1999 becomes 1.
        return enrollAsync(recallId, state, timestamp / 1000)
    }

    override fun postEnrollment(
        completed: Int,
        timestamp: Long,
        serviceId: String,
        enrollmentId: String,
        vehicleId: String
    ): Boolean {
        // Both values are saved before the network post, so they stay stored even if the post
        // returns false. Only completed == 1 stores true; for example, 2 stores false.
        saveRecallTimestamp(vehicleId, serviceId, timestamp)
        saveRecallState(vehicleId, serviceId, completed == 1)
        val recallNetworkRequest = ServiceLocator3.networkManager.createRequest(
            CompressionType.JSON
        )
        return RecallStatusReporter(recallNetworkRequest).postRecallStatus(
            enrollmentId,
            vehicleId,
            serviceId,
            completed,
            timestamp
        )
    }

    /**
     * Joins the prefix, vehicleId and recallId with no separator, e.g. vehicle "v1" and recall
     * "r2" give the prefix followed by "v1r2".
     */
    fun recallValueKey(vehicleId: String, recallId: String): String {
        return "p_ser_recall_value_key" + vehicleId + recallId
    }

    fun recallTimestampKey(vehicleId: String, recallId: String): String {
        return "p_rec_don_ts_key" + vehicleId + recallId
    }

    fun saveRecallTimestamp(vehicleId: String, recallId: String, tsSeconds: Long) {
        val storageManager = AppContainer.getInstance()
        storageManager.preferences.putLong(recallTimestampKey(vehicleId, recallId), tsSeconds, false)
    }

    fun saveRecallState(vehicleId: String, recallId: String, recallValue: Boolean) {
        val storageManager = AppContainer.getInstance()
        storageManager.preferences.putBoolean(recallValueKey(vehicleId, recallId), recallValue, false)
    }

    override fun getEntityClass(): Class<Recall> {
        return Recall::class.java
    }

    /**
     * Builds a new parser for Recall on every call.
     */
    override fun getLocalDao(): DataSource<Recall> = JsonBodyParser(Recall::class.java)
}
