/*
 * Builds the app's shared repositories, data sources and helpers on first access and reuses them
 * afterwards. The enrollment-scoped stores combine the shared update tracker, the app preferences
 * and the network checker with a RemoteResource whose label is rebuilt from the current enrollment
 * value each time it is read. Maintenance and recall repositories are cached per vehicle id, and
 * both caches are guarded by the object's monitor. clearAll empties only those lazily held stores
 * that already exist, so resetting never forces a store into being.
 */
package unnamed

import com.google.android.gms.measurement.AppMeasurement

object ServiceRegistry {
    /** Kotlin callers reach the registry as ServiceRegistry.instance. */
    val instance: ServiceRegistry get() = this
    /**
     * Each `by lazy` here uses Kotlin's default synchronized mode, so two threads reading a
     * property for the first time still get one shared instance.
     */
    val flavorSourceRepository by lazy { FeatureGate.getInstance() }
    val updateStore by lazy { UpdateTracker(kvStorageInstance) }
    val dataSource: ImageStateSource by lazy { ComplianceIssueCollector(AppContainer.getInstance().appContext) }
    /**
     * Other lazies refer to this one even though it is declared later; that works because their
     * lambdas only run on first access, after the object is fully initialized.
     */
    private val kvStorageInstance by lazy { AppContainer.getInstance().preferences }
    val session: Session by lazy { SettingsProvider3() }
    val locationSource by lazy { LocationSource(AppContainer.getInstance().appContext) }
    val profileStore by lazy { ProfileStore() }
    val stateHolder by lazy { DistractedDrivingHelper() }
    val enrollmentApi by lazy { ApiPathBuilder() }
    val networkClient: DataTypeChecker by lazy { DataTypeSupportChecker() }
    /**
     * Reading tripStore also creates session if it does not exist yet, because the trip comes from
     * session.getTrip().
     */
    val tripStore by lazy { session.getTrip() }
    val updateResolver by lazy { StringResolver(ContextWrapperProvider.getInstance().updateResources(AppContainer.getInstance().appContext.applicationContext)) }
    val pinger by lazy { PingManager.getInstance() }
    val cuntryDataRepository by lazy { CountryDataRepositoryFactory.create(AppContainer.getInstance().appContext) }
    /**
     * The Lazy is kept as its own field, next to the delegated property, so clearAll can test
     * isInitialized() without creating the repository.
     */
    private val dataLoaderLazy = lazy { LiveTripsRepository() }
    val dataLoader by dataLoaderLazy
    val analyticsService by lazy { AnalyticsService.getInstance(AppMeasurement.getInstance(AppContainer.getInstance().appContext)) }
    private val driversStoreLazy = lazy { LiveDriversRepository(
            updateStore,
            ServiceRegistry.kvStorageInstance,
            RemoteResource(JsonBodyParser(DriverData::class.java), object : Labeled {
                // The label is computed on every call rather than once at construction, so a store
                // built before enrollment still uses the current value; a null value becomes an
                // empty path segment, and only the first element returned by buildPaths is used.
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "drivers")[0] as String
                }
            }),
            networkClient
        ) }
    val driversStore by driversStoreLazy
    private val vehiclesStoreLazy = lazy { LiveVehiclesRepository(
            updateStore,
            ServiceRegistry.kvStorageInstance,
            RemoteResource(JsonBodyParser(VehicleData::class.java), object : Labeled {
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "vehicles")[0] as String
                }
            }),
            networkClient
        ) }
    val vehiclesStore by vehiclesStoreLazy
    private val agentStoreLazy = lazy { LiveAgentRepository(
            updateStore,
            RemoteResource(JsonListParser(AgentData::class.java), object : Labeled {
                // The agent store is built without the preferences argument that the drivers and
                // vehicles stores receive, and it parses a list rather than a single body.
                override fun getLabel(): String {
                    val ff = enrollmentApi
                    val s = getEnrollmentSecret()
                    return ff.buildPaths("enrollments", s ?: "", "agent")[0] as String
                }
            }),
            networkClient
        ) }
    val agentStore by agentStoreLazy
    private val weeklyStatsStoreLazy = lazy { LiveDistractionRepository(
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
                    // For enrollment value E and driver guid G, the segments are "enrollments", E,
                    // "drivers", toPathSegment(G) and "discount_preview"; a missing guid becomes
                    // toPathSegment("").
                    return ff.buildPaths("enrollments", s1, "drivers", ListUtils.toPathSegment(s2 ?: ""), "discount_preview")[0] as String
                }
            }),
            networkClient
        ) }
    val discountPreviewStore by discountPreviewStoreLazy
    private val recallStoreLazy = lazy { DrivingStatisticsRepository() }
    val recallStore by recallStoreLazy
    private val vehicleStoresById = LinkedHashMap<String, MaintenanceSyncService>()
    private val vehicleDataById = LinkedHashMap<String, RecallRepository>()

    interface Session {
        val isReady: Boolean

        val isActive: Boolean

        fun reset()

        fun getTrip(): UnitFormatter
    }

    // Clears the store only if it has already been created.
    fun clearStore(ub: Lazy<*>) {
        // Any Lazy passed here must produce a ClearData once initialized, otherwise the cast
        // throws ClassCastException; an uninitialized Lazy is skipped, so no store is built just
        // to be cleared.
        if (ub.isInitialized()) {
            val value = ub.value
            (value as ClearData).clear()
        }
    }

    /**
     * Only these eight lazily held stores are cleared; the per-vehicle caches and the properties
     * declared directly with `by lazy` are left as they are.
     */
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
     * Synchronizing on the registry means concurrent calls with the same id cannot each create a
     * repository; the first caller's instance is stored and returned to everyone after it.
     */
    @Synchronized
    fun getVehicleStore(vehicleId: String): MaintenanceSyncService {
        return vehicleStoresById.getOrPut(vehicleId) {
            MaintenanceSyncRepository(
                vehicleId,
                updateStore, kvStorageInstance, RemoteResource(JsonBodyParser(ServiceItem::class.java), object : Labeled {
                    override fun getLabel(): String {
                        val ff = enrollmentApi
                        val s = getEnrollmentSecret()
                        // The vehicle id goes through ListUtils.toPathSegment before it becomes
                        // part of the path, just as the driver guid does in the discount preview
                        // label.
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
        // This works like getVehicleStore but keeps its own map and parses Recall bodies from the
        // "recalls" path, so a vehicle id can have one entry in each cache.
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
     * This returns userData.driverGuid; the discount preview label uses it as the driver segment.
     */
    private fun getEnrollmentId(): String? {
        return ServiceLocator3.instance.userData.driverGuid
    }

    /**
     * This returns userData.enrollmentId; every enrollment-scoped label puts it right after
     * "enrollments".
     */
    fun getEnrollmentSecret(): String? {
        return ServiceLocator3.instance.userData.enrollmentId
    }

    /**
     * Unlike the properties above, this resolves the repository through getInstance on every call
     * instead of caching it here.
     */
    fun getParticipantRepository(): ParticipantRepository {
        return ParticipantRepository.getInstance(ParticipantDataSourceImpl.getInstance())
    }

    fun getAccidentDataSource(): SingletonDelegate {
        return SingletonDelegate.getInstance(AccidentDataSourceImpl.getInstance())
    }

    fun getPartnerConfig(): PartnerConfig = PartnerConfig

    /** A driver who came through a partner has the partner's id stored. */
    object PartnerConfig {
        /**
         * The context argument is not read; the result is true only when partnerId is non-null and
         * non-empty.
         */
        fun isPartner(context: android.content.Context?): Boolean = !ServiceLocator3.userData.partnerId.isNullOrEmpty()
    }

    // Kotlin callers also use the getter-call forms; each one reads the property of the same name.
    @JvmName("analyticsServiceCall") fun getAnalyticsService() = analyticsService
    @JvmName("agentStoreCall") fun getAgentStore() = agentStore
    @JvmName("dataSourceCall") fun getDataSource() = dataSource
    @JvmName("discountPreviewStoreCall") fun getDiscountPreviewStore() = discountPreviewStore
    @JvmName("discountsStoreCall") fun getDiscountsStore() = discountsStore
    /**
     * getDiscountsRepository and getDiscountsStore are two names for the same discountsStore
     * instance.
     */
    @JvmName("discountsRepositoryCall") fun getDiscountsRepository() = discountsStore
    @JvmName("driversStoreCall") fun getDriversStore() = driversStore
    @JvmName("flavorSourceRepositoryCall") fun getFlavorSourceRepository() = flavorSourceRepository
    @JvmName("locationSourceCall") fun getLocationSource() = locationSource
    @JvmName("profileStoreCall") fun getProfileStore() = profileStore
    @JvmName("stringProviderCall") fun getStringProvider() = updateResolver
    @JvmName("tripStoreCall") fun getTripStore() = tripStore
    @JvmName("vehiclesStoreCall") fun getVehiclesStore() = vehiclesStore
    @JvmName("weeklyStatsStoreCall") fun getWeeklyStatsStore() = weeklyStatsStore
}
