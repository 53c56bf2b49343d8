package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.pririvia.core.driving.helpers.BaseTripData
import com.pririvia.sdk.CrashDetector
import com.pririvia.sdk.SDKRuntimeConfigurator
import com.pririvia.sdk.SetupResultListener
import com.pririvia.sdk.SetupResultListener.SetupStatus
import com.pririvia.sdk.TripStateListener
import com.pririvia.sdk.model.AggregatedScoreComponent
import com.pririvia.sdk.model.AggregatedScoreComponentType
import com.pririvia.sdk.model.DeviceInfo
import com.pririvia.sdk.model.Driver
import com.pririvia.sdk.model.DrivingStatistics
import com.pririvia.sdk.model.TripData
import com.pririvia.sdk.simulation.SimulationController
import com.pririvia.sdk.simulation.SimulationControllerImpl
import com.pririvia.simulation.dispatcher.SimDispatcherImpl
import java.util.Calendar

/**
 * The SDK instance ValraZoSDK holds: the licence check, start-up and the public calls. The
 * services themselves live in ServiceLocator3, which initialize builds.
 */
class ServiceLocator private constructor(private val context: Context) {
    private val tripStateNotifier = TripStateNotifier()
    private val simController: SimulationController by lazy {
        SimulationControllerImpl(SimDispatcherImpl())
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Builds the SDK's services, then runs the start sequence (config, first-run and upgrade
     * records, start-up workers); the SDK counts as started from here on.
     */
    fun initialize() {
        ServiceLocator3.initServices(context)
        SdkState.setCoreReady(true)
        AppVersionTracker.initialize()
    }

    /**
     * Registers the driver with the given GUID through activation (the SDK exists only after the
     * licence check passed). An empty GUID fails with DriverGuidVerificationFailed, a switch to
     * another driver while a trip runs with UnableToSwitchDriver, a failed activation with
     * DriverGuidRegistrationFailed. The listener is called on the main thread.
     */
    fun setup(key: String?, appContext: Context, listener: SetupResultListener?) {
        fun report(success: Boolean, status: SetupStatus) {
            mainHandler.post { listener?.onResult(success, status) }
        }
        if (key.isNullOrBlank()) {
            report(false, SetupStatus.DriverGuidVerificationFailed)
            return
        }
        val registered = getRegisteredGuid()
        if (registered != null && registered != key && isInTrip()) {
            report(false, SetupStatus.UnableToSwitchDriver)
            return
        }
        ActivationManager().start(key, false, { resultCode ->
            if (resultCode == ACTIVATION_OK) {
                if (ServiceLocator3.userData.driverGuid == null) {
                    ServiceLocator3.userData.driverGuid = key
                }
                report(true, SetupStatus.NoError)
            } else {
                report(false, SetupStatus.DriverGuidRegistrationFailed)
            }
        }, appContext)
    }

    /** The app instance id, made once and kept in storage. */
    fun getAppInstanceId(): String {
        synchronized(this) {
            var id = SdkUtils.getAppIncId()
            if (id.isNullOrEmpty()) {
                id = SdkUtils.newAppId()
                SdkUtils.setAppIncId(id)
            }
            return id!!
        }
    }

    fun getRegisteredGuid(): String? = ServiceLocator3.userData.driverGuid

    fun getDeviceInfo(): DeviceInfo = DeviceInfo()

    /** The registered driver, or null before setup registered one. */
    fun getDriver(): Driver? {
        val prefs = ServiceLocator3.userData
        val guid = prefs.driverGuid ?: return null
        return Driver(guid, prefs.enrollmentId, prefs.activationTime)
    }

    /**
     * Totals over the stored trips: the days with a trip, the trip count, the distance and the
     * driver's average of each score component.
     */
    fun getDrivingStatistics(): DrivingStatistics {
        val trips = getTripList()
        val days = HashSet<Long>()
        val calendar = Calendar.getInstance()
        val sums = LinkedHashMap<String, IntArray>()
        var distance = 0.0
        for (trip in trips) {
            calendar.timeInMillis = trip.startTime
            days.add(calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR))
            distance += trip.distance
            // A stored trip that was never scored has no score values to aggregate.
            val tripScores = if (trip is BaseTripData && trip.scoreValues == null) emptyList() else trip.scores
            for (score in tripScores) {
                val sum = sums.getOrPut(score.type.name) { IntArray(2) }
                sum[0] += score.value
                sum[1]++
            }
        }
        val scores = sums.map { (type, sum) ->
            val average = sum[0] / sum[1]
            AggregatedScoreComponent(average, 0, 0, AggregatedScoreComponentType.valueOf(type))
        }
        // No scored trip yet gives no scores (null), which the app shows as its empty state.
        return DrivingStatistics(days.size, trips.size, distance, scores.ifEmpty { null })
    }

    fun getTripList(): List<TripData> = ServiceLocator3.tripStorageRepo.getAllTrips()

    fun isInTrip(): Boolean = TripRecordingManager.getInstance().isTripActive()

    fun getConfigurator(): SDKRuntimeConfigurator = SDKRuntimeConfigurator.getInstance()

    fun getCrashDetector(): CrashDetector = CrashDetector.getInstance()

    fun getSimulationController(): SimulationController = simController

    internal fun getTripStateNotifier(): TripStateNotifier = tripStateNotifier

    fun registerTripStateListener(listener: TripStateListener?) = tripStateNotifier.addListener(listener)

    fun unregisterTripStateListener(listener: TripStateListener?) = tripStateNotifier.removeListener(listener)

    companion object {
        private const val ACTIVATION_OK = 101

        @Volatile
        private var current: ServiceLocator? = null

        /** The services holder, for callers that reach it through this name. */
        @JvmField
        val instance: ServiceLocator3 = ServiceLocator3

        val appContext: Context
            get() = ServiceLocator3.appContext

        val userData: DriverPrefs
            get() = ServiceLocator3.userData

        @JvmStatic
        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        /** The licence check: a valid licence file for this app (see LicenseFile); keeps its key. */
        @JvmStatic
        fun checkLicense(context: Context): Boolean {
            DeviceInfo2.attach(context)
            val file = LicenseFile.read(context)?.takeIf { it.matches(context) }
            DeviceInfo2.getInstance().setLicenseKey(file?.licenseKey)
            return file != null
        }

        @JvmStatic
        fun create(context: Context): ServiceLocator {
            DeviceInfo2.attach(context)
            return ServiceLocator(context.applicationContext).also { current = it }
        }

        /** The created SDK instance; the SDK must have been created first. */
        @JvmStatic
        fun get(context: Context): ServiceLocator =
            current ?: throw IllegalStateException("Drive-It SDK must be initialized first to work correctly")

        @JvmStatic
        fun isInitialized(): Boolean = SdkState.isCoreReady()

        @JvmStatic
        fun isReady(): Boolean = SdkUtils.isSdkReady()
    }
}
