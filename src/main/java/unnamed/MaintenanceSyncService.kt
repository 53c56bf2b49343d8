package unnamed

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * A vehicle's maintenance services, and marking one done or not done on the server.
 */
interface MaintenanceSyncService {
    val services: Observable<List<ServiceItem>>

    /** [time] in milliseconds. */
    fun markServiceDone(maintenanceId: String, value: Boolean, time: Long): Completable
}
