/*
 * Maintenance-service repository for one vehicle, built on VehicleDataRepository with ServiceItem
 * as the entity type. services exposes the base observeItems stream. markServiceDone forwards to
 * the base enrollAsync after converting milliseconds. postEnrollment records the state in
 * preferences before sending it to the server.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable

internal class MaintenanceSyncRepository(vehicleId: String, storage: ListStorage, kvStorage: KeyValueStorage, remoteApi: RemoteApi<ServiceItem>, dataSyncDispatcher: DataTypeChecker) : VehicleDataRepository<ServiceItem>(vehicleId, storage, kvStorage, remoteApi, dataSyncDispatcher), MaintenanceSyncService {

  override fun getEntityClass(): Class<ServiceItem> = ServiceItem::class.java

  override fun getLocalDao(): DataSource<ServiceItem> = JsonBodyParser(ServiceItem::class.java)

  override fun postEnrollment(completed: Int, timestamp: Long, serviceId: String, enrollmentId: String, vehicleId: String): Boolean {

    // Both preference writes happen before the request, so the local values hold even when
    // updateServiceStatus returns false; completed of 1 stores true, and any other number stores
    // false.
    saveTimestamp(vehicleId, serviceId, timestamp)
    saveDoneFlag(vehicleId, serviceId, completed == 1)

    val api = ServiceItemApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
    return api.updateServiceStatus(enrollmentId, vehicleId, serviceId, completed, timestamp)
  }

  private fun doneKey(vehicleId: String, serviceId: String): String {
    return "p_ser_done_value_key$vehicleId$serviceId"
  }

  private fun timestampKey(vehicleId: String, serviceId: String): String {
    return "p_ser_don_ts_key$vehicleId$serviceId"
  }

  private fun saveTimestamp(vehicleId: String, serviceId: String, timestamp: Long) {
    AppContainer.getInstance().preferences.putLong(timestampKey(vehicleId, serviceId), timestamp, false)
  }

  private fun saveDoneFlag(vehicleId: String, serviceId: String, done: Boolean) {
    AppContainer.getInstance().preferences.putBoolean(doneKey(vehicleId, serviceId), done, false)
  }

  override val services: Observable<List<ServiceItem>>
    get() = observeItems()

  override fun markServiceDone(maintenanceId: String, value: Boolean, time: Long): Completable {
    // time is passed on in seconds
    return enrollAsync(maintenanceId, value, time / 1000)
  }
}
