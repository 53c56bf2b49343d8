package unnamed

/**
 * Keeps a priority-ordered checklist of compliance items and publishes the next one needing
 * attention whenever state or answers change.
 */
class PermissionChecklist(private val dataSource: ComplianceStateMonitor) {
    private val tag: String = PermissionChecklist::class.java.simpleName
    private val stateSubject: cg<ComplianceItem> = cg.t()
    private val disposable: la0
    private lateinit var propertiesList: List<PendingTask>

    init {
        // Built before subscribing, so the first state delivered finds propertiesList initialized.
        loadPermissions()
        disposable = dataSource.stateSubject
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider2.ui())
                .subscribe({ complianceRequirements -> this.onStateChanged(complianceRequirements) }
                ) { throwable -> this.onError(throwable) }
    }

    fun dispose() {
        disposable.dispose()
        stateSubject.a()
        dataSource.dispose()
    }

    @Synchronized
    fun loadPermissions() {
        val t = arrayOf<PendingTask>(
                PendingTask(ComplianceItem.Permission_Mandatory, 1, true, false, false),
                PendingTask(ComplianceItem.Battery_Optimization, 3, true, false, false),
                PendingTask(ComplianceItem.PSM, 4, true, false, false),
                PendingTask(ComplianceItem.Location_Services, 6, true, false, false),
                PendingTask(ComplianceItem.Bg_Data_Restriction, 9, false, false, false),
                PendingTask(ComplianceItem.MobileData, 8, false, false, false),
                PendingTask(ComplianceItem.Notifications, 5, false, false, false),
                PendingTask(ComplianceItem.Wifi, 11, false, false, false),
                PendingTask(ComplianceItem.Wifi_Scanning, 10, false, false, false),
                PendingTask(ComplianceItem.AutoResetPermission, 12, false, false, false),
                PendingTask(ComplianceItem.Rate_App, 20, false, false, false),
                PendingTask(ComplianceItem.Survey, 21, false, false, false)
        )
        // Array order is irrelevant; sorted by ascending priority, e.g. Permission_Mandatory (1)
        // first and Survey (21) last.
        propertiesList = CollectionUtils.sorted(ListFactory.listOfArray(*t), PermissionComparator())
    }

    @Synchronized
    fun getNextPermission(): ComplianceItem {
        return propertiesList
                .firstOrNull { it.isMisconfigured && (it.isBlocking || !it.isReplied) }
                ?.type
                ?: ComplianceItem.Nothing
    }

    @Synchronized
    fun markDone(type: ComplianceItem) {
        val item: PendingTask? = propertiesList.firstOrNull { q -> q.type == type }
        item?.run {
            isReplied = true
        }
        // An unknown type changes nothing but still republishes the next item.
        stateSubject.d(getNextPermission())
    }

    @Synchronized
    fun applyState(r: ComplianceRequirements) {
        for (q in propertiesList) {
            // Types absent from results count as correctly configured.
            q.isMisconfigured = r.results[q.type] ?: false
        }

        stateSubject.d(getNextPermission())
    }

    fun onStateChanged(r: ComplianceRequirements) {
        applyState(r)
    }

    fun onError(throwable: Throwable) {
        throwable.stackTrace
    }

    fun getStateSubject(): cg<ComplianceItem> {
        return stateSubject
    }

    fun refreshSource() {
        dataSource.requestUpdate()
    }

    class PermissionComparator : Comparator<PendingTask> {
        /**
         * Null arguments throw. Only priority is compared.
         */
        override fun compare(o: PendingTask?, o1: PendingTask?): Int {
            return compareValues(
                    (o as PendingTask).priority,
                    (o1 as PendingTask).priority
            )
        }
    }
}
