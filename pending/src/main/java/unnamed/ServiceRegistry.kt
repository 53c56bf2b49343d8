package unnamed

object ServiceRegistry {
    val flavorSourceRepository by lazy { FeatureGate.getInstance() }
    /**
     * kvStorageInstance is declared further down. That is fine because this lambda runs only on
     * first access, after the object has finished initialising.
     */
    val updateStore by lazy { UpdateTracker(kvStorageInstance) }
    val dataSource: ImageStateSource by lazy { ComplianceIssueCollector(AppContextProvider.getInstance().appContext) }
    private val kvStorageInstance by lazy { AppContextProvider.getInstance().getStorageProvider().getKeyValueStorage() }
    val session: Session by lazy { SessionImpl() }
    val locationSource by lazy { LocationSource(AppContextProvider.getInstance().appContext) }
    val profileStore by lazy { ProfileStore() }
    val stateHolder by lazy { DistractedDrivingHelper() }
    val enrollmentApi by lazy { ApiPathBuilder() }
    val networkClient: DataTypeChecker by lazy { DataTypeSupportChecker() }
    val tripStore by lazy { session.getTrip() }
    val updateResolver by lazy { StringResolver(ContextWrapperProvider.getInstance().updateResources(AppContextProvider.getInstance().appContext.applicationContext)) }
    val pinger by lazy { PingManager.getInstance() }
    val cuntryDataRepository by lazy { CountryDataRepositoryFactory.create(AppContextProvider.getInstance().appContext) }
    private val dataLoaderLazy = lazy { LiveTripsRepository() }
    val dataLoader by dataLoaderLazy
    val analyticsService by lazy { AnalyticsService.getInstance(EventTracker.getInstance(AppContextProvider.getInstance().appContext)) }
    /**
     * The Lazy holder is kept apart from the delegated property so clearAll can test isInitialized
     * without creating the repository.
     */
    private val driversStoreLazy = lazy { LiveDriversRepository(
            updateStore,
            ServiceRegistry.kvStorageInstance,
            RemoteResource(JsonBodyParser(DriverData::class.java), object : Labeled {
                // Recomputed on every call, so the enrollment secret is read when a request is
                // built, not when the repository is created. A null secret becomes an empty path
                // segment.
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    // Only the first element returned by buildPaths is used, and it is cast to
                    // String.
                    return ff.buildPaths("enrollments", s ?: "", "drivers")[0] as String
                }
            }),
            networkClient
        ) }
    val driversStore by driversStoreLazy
    private val vehiclesStoreLazy = lazy { LiveVehiclesRepository(
            updateStore,
            ServiceRegistry.kvStorageInstance,
            RemoteResource(JsonBodyParser(MapSettings::class.java), object : Labeled {
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "vehicles")[0] as String
                }
            }),
            networkClient
        ) }
    val vehiclesStore by vehiclesStoreLazy
    private val agentStoreLazy = lazy { AgentDataRepository(
            updateStore,
            RemoteResource(JsonListParser(AgentData::class.java), object : Labeled {
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "agent")[0] as String
                }
            }),
            networkClient
        ) }
    val agentStore by agentStoreLazy
    private val weeklyStatsStoreLazy = lazy { WeeklyStatsRepository(
            updateStore,
            ServiceRegistry.kvStorageInstance,
            RemoteResource(JsonListParser(GyroData::class.java), object : Labeled {
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "weekly_stats")[0] as String
                }
            }),
            networkClient
        ) }
    val weeklyStatsStore by weeklyStatsStoreLazy
    private val discountsStoreLazy = lazy { LiveDiscountRepository(
            updateStore,
            RemoteResource(JsonListParser(DiscountItem::class.java), object : Labeled {
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "discounts")[0] as String
                }
            }),
            networkClient
        ) }
    val discountsStore by discountsStoreLazy
    private val discountPreviewStoreLazy = lazy { LiveDiscountPreviewRepository(
            updateStore,
            RemoteResource(JsonListParser(DiscountPreview::class.java), object : Labeled {
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    val s1 = s ?: ""
                    val s2 = getEnrollmentId()
                    // Only the driver id goes through ListUtils.toPathSegment; the secret is
                    // passed as is. The segments, in order, are enrollments, secret, drivers,
                    // driver id, discount_preview.
                    return ff.buildPaths("enrollments", s1, "drivers", ListUtils.toPathSegment(s2 ?: ""), "discount_preview")[0] as String
                }
            }),
            networkClient
        ) }
    val discountPreviewStore by discountPreviewStoreLazy
    private val recallStoreLazy = lazy { DrivingStatisticsRepository() }
    val recallStore by recallStoreLazy
    private val vehicleStoresById = LinkedHashMap<String, MaintenanceRepository>()
    private val vehicleDataById = LinkedHashMap<String, RecallRepository>()

    interface Session {
        fun isReady(): Boolean

        fun isActive(): Boolean

        fun reset()

        fun getTrip(): TripProvider
    }

    // Clears the store only if it has already been created.
    fun clearStore(ub: Lazy<*>) {
        // Skipping stores that were never created avoids building a repository, with its storage
        // and network dependencies, only to clear it.
        if (ub.isInitialized()) {
            // The created value must implement ClearData, or the cast below throws
            // ClassCastException.
            val value = ub.value
            (value as ClearData).clear()
        }
    }

    fun clearAll() {
        clearStore(agentStoreLazy)
        clearStore(discountsStoreLazy)
        clearStore(driversStoreLazy)
        clearStore(discountPreviewStoreLazy)
        clearStore(weeklyStatsStoreLazy)
        clearStore(vehiclesStoreLazy)
        clearStore(recallStoreLazy)
        clearStore(dataLoaderLazy)
    }

    /**
     * Synchronized because LinkedHashMap is not thread-safe and getOrPut checks, then inserts.
     * Concurrent callers asking for the same vehicleId get the same repository.
     */
    @Synchronized
    fun getVehicleStore(vehicleId: String): MaintenanceRepository {
        // One repository is kept per vehicleId and reused on every later call.
        return vehicleStoresById.getOrPut(vehicleId) {
            MaintenanceSyncRepository(
                vehicleId,
                updateStore, kvStorageInstance, RemoteResource(JsonBodyParser(ServiceItem::class.java), object : Labeled {
                    override fun getLabel(): String {
                        val ff = enrollmentApi
                        val s = getEnrollmentSecret()
                        return ff.buildPaths(
                            "enrollments",
                            s ?: "",
                            "vehicles",
                            ListUtils.toPathSegment(vehicleId),
                            "services"
                        )[0] as String
                    }
                }), networkClient
            )
        }
    }

    @Synchronized
    fun getVehicleData(vehicleId: String): RecallRepository {
        return vehicleDataById.getOrPut(vehicleId) {
            RecallSyncRepository(
                vehicleId,
                updateStore, kvStorageInstance, RemoteResource(JsonBodyParser(Recall::class.java), object : Labeled {
                    override fun getLabel(): String {
                        val ff = enrollmentApi
                        val s = getEnrollmentSecret()
                        return ff.buildPaths(
                            "enrollments",
                            s ?: "",
                            "vehicles",
                            ListUtils.toPathSegment(vehicleId),
                            "recalls"
                        )[0] as String
                    }
                }), networkClient
            )
        }
    }

    /**
     * Returns the driver id from userData. It fills the driver segment of the discount preview
     * path.
     */
    private fun getEnrollmentId(): String? {
        return ServiceLocator3.instance.userData.getDriverId()
    }

    /**
     * Returns userData's enrollment id. Every path here puts it right after "enrollments".
     */
    fun getEnrollmentSecret(): String? {
        return ServiceLocator3.instance.userData.getEnrollmentId()
    }

    fun getParticipantRepository(): ParticipantRepository {
        return ParticipantRepository.getInstance(ParticipantDataSourceImpl.getInstance())
    }

    fun getAccidentDataSource(): SingletonDelegate {
        return SingletonDelegate.getInstance(AccidentDataSourceImpl.getInstance())
    }
}
