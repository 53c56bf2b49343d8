/*
 * Each fetchStatistics call reads fresh statistics from the SDK, caches them and emits them on a
 * BehaviorSubject, which replays the latest value to new subscribers. clearCache empties only the
 * atomic reference; the subject keeps its last value.
 */
package unnamed

import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.model.DrivingStatistics
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicReference

class DrivingStatisticsRepository : Repository {
    val statusSubject = BehaviorSubject.create<DrivingStatistics>()
    val cachedStatistics = AtomicReference<DrivingStatistics>()

    fun fetchStatistics(): Observable<DrivingStatistics> {
        cachedStatistics.set(ValraZoSDK.getDrivingStatistics())
        statusSubject.onNext(cachedStatistics.get())
        return statusSubject
    }

    override fun clearCache() {
        cachedStatistics.set(null)
    }
}
