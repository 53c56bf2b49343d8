package unnamed

import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.model.DrivingStatistics
import java.util.concurrent.atomic.AtomicReference

class DrivingStatisticsRepository : Repository {
    val statusSubject = cg.t<DrivingStatistics>()
    val cachedStatistics = AtomicReference<DrivingStatistics>()

    /**
     * Every call rereads the SDK and returns the same statusSubject instance, not a new stream.
     */
    fun fetchStatistics(): cs1<DrivingStatistics> {
        cachedStatistics.set(ValraZoSDK.getDrivingStatistics())
        statusSubject.d(cachedStatistics.get())
        return statusSubject
    }

    override fun clearCache() {
        cachedStatistics.set(null)
    }
}
