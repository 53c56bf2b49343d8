/*
 * Keeps a fixed, priority-ordered checklist of device settings and permissions and publishes which
 * one should be handled next. The list is built before the class subscribes to the compliance
 * monitor, because each emitted ComplianceRequirements is applied to that list. Every state change
 * and every markDone pushes the recomputed next item into a BehaviorSubject, so late subscribers
 * get the latest answer. Methods that touch the list are synchronized.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class PermissionChecklist(private val dataSource: ComplianceStateMonitor) {
    private val tag: String = PermissionChecklist::class.java.simpleName
    private val stateSubject: BehaviorSubject<CriticalPropertyType> = BehaviorSubject.create()
    private val disposable: Disposable
    private lateinit var propertiesList: List<PendingTask>
    private val handler = Handler(Looper.getMainLooper())

    init {
        loadPermissions()
        disposable = dataSource.watchObservable
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider2.ui())
                .subscribe({ complianceRequirements -> this.onStateChanged(complianceRequirements) }
                ) { throwable -> this.onError(throwable) }
    }

    /**
     * Pending delayed refreshes are removed first so that none reaches the data source after it is
     * disposed. Completing the subject ends its subscribers' streams.
     */
    fun dispose() {
        handler.removeCallbacksAndMessages(null)
        disposable.dispose()
        stateSubject.onComplete()
        dataSource.dispose()
    }

    @Synchronized
    fun loadPermissions() {
        val t = arrayOf<PendingTask>(
                PendingTask(CriticalPropertyType.Permission_Mandatory, 1, true, false, false),
                PendingTask(CriticalPropertyType.Battery_Optimization, 3, true, false, false),
                PendingTask(CriticalPropertyType.PSM, 4, true, false, false),
                PendingTask(CriticalPropertyType.Location_Services, 6, true, false, false),
                PendingTask(CriticalPropertyType.Bg_Data_Restriction, 9, false, false, false),
                PendingTask(CriticalPropertyType.MobileData, 8, false, false, false),
                PendingTask(CriticalPropertyType.Notifications, 5, false, false, false),
                PendingTask(CriticalPropertyType.Wifi, 11, false, false, false),
                PendingTask(CriticalPropertyType.Wifi_Scanning, 10, false, false, false),
                PendingTask(CriticalPropertyType.AutoResetPermission, 12, false, false, false),
                PendingTask(CriticalPropertyType.Rate_App, 20, false, false, false),
                PendingTask(CriticalPropertyType.Survey, 21, false, false, false)
        )
        // Sorted by ascending priority, giving Permission_Mandatory (1), Battery_Optimization (3),
        // PSM (4), Notifications (5), Location_Services (6), MobileData (8) and so on, up to
        // Survey (21).
        propertiesList = t.sortedWith(PermissionComparator())
    }

    @Synchronized
    fun getNextPermission(): CriticalPropertyType {
        // Returns the first misconfigured item in priority order that is either blocking or not
        // yet replied, or Nothing when no item qualifies. A blocking item keeps being returned
        // after markDone until a later state marks it configured. A non-blocking item is skipped
        // once it has been replied.
        return propertiesList
                .firstOrNull { it.misconfigured && (it.blocking || !it.replied) }
                ?.type
                ?: CriticalPropertyType.Nothing
    }

    @Synchronized
    fun markDone(type: CriticalPropertyType) {
        // An unknown type changes nothing, but the next item is still republished.
        val item: PendingTask? = propertiesList.firstOrNull { q -> q.type == type }
        item?.run {
            replied = true
        }
        stateSubject.onNext(getNextPermission())
    }

    @Synchronized
    fun applyState(r: ComplianceRequirements) {
        for (q in propertiesList) {
            // Types missing from the results count as configured.
            q.misconfigured = r.results[q.type] ?: false
        }

        stateSubject.onNext(getNextPermission())
    }

    fun onStateChanged(r: ComplianceRequirements) {
        applyState(r)
    }

    fun onError(throwable: Throwable) {
        Log.e(tag, "Compliance state stream failed", throwable)
    }

    fun getStateSubject(): BehaviorSubject<CriticalPropertyType> {
        return stateSubject
    }

    fun refreshSource() {
        dataSource.requestUpdate()
    }

    /**
     * Asks for the state again a moment later, after settings screens the user just left have
     * taken effect.
     */
    fun refreshDelayed() {
        // Dropping the earlier post means calls made within one second collapse into a single
        // refresh, REFRESH_DELAY_MS after the last call.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ refreshSource() }, REFRESH_DELAY_MS)
    }

    /**
     * Orders by priority alone, ascending.
     */
    class PermissionComparator : Comparator<PendingTask> {
        override fun compare(o: PendingTask?, o1: PendingTask?): Int {
            return compareValues(
                    (o as PendingTask).priority,
                    (o1 as PendingTask).priority
            )
        }
    }

    companion object {
        private const val REFRESH_DELAY_MS = 1000L
    }
}
