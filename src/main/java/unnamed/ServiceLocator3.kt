/*
 * Process-wide holder for app services. initServices builds them in a fixed order from the
 * application context, and other code reads them through this object's properties. Most properties
 * are lateinit, so reading one before initServices throws. The base URL comes from storage or a
 * default domain and is normalized with a scheme and a trailing slash. It then goes to the API
 * client, together with a read timeout taken from the cached config. AppLaunchListener handles
 * reported exit reasons using the same shared services.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.pririvia.core.storage.database.DrvAppDataBase
import com.pririvia.intsdk.utils.BackgroundStateObserver
import com.pririvia.simulation.dispatcher.IDataSource
import com.google.gson.Gson
import com.earnix.android.drive_it.R

object ServiceLocator3 {
    /** The holder itself, for callers that reach it as ServiceLocator3.instance. */
    @JvmField val instance: ServiceLocator3 = this
    lateinit var appContext: Context
    lateinit var gson: Gson
    lateinit var appLaunchMonitor: AppExitReporter
    lateinit var applicationApi: SdkListener
    lateinit var configController: ConfigManager
    lateinit var storageManager: KeyValueStorage
    lateinit var tripStorageRepo: TripStorageRepository
    lateinit var fileSystemManager: FileStorage
    lateinit var tripFileManager: DrivingFileManager
    lateinit var appDataBase: DrvAppDataBase
    var specificDevicePrefs: PreferenceStore? = null
    lateinit var userData: DriverPrefs
    lateinit var statsController: NetworkClient
    lateinit var brandsDeviceManager: LocationProvider3
    lateinit var domainUrl: String
    lateinit var networkManager: ApiClientFactory
    var dataSource: IDataSource? = null
    lateinit var tripDataManager: TripDataManager
    @JvmField
    var trackingMaster: TrackingMaster = TrackingMaster()
    var backgroundStateObserver: BackgroundStateObserver = BackgroundStateObserver()

    fun getStoredDomain(): String {
        // Falls back to the default domain when stack_storage holds a null or empty value.
        var domain = storageManager.getString("stack_storage", "")
        if (domain.isNullOrEmpty()) {
            domain = CoreUtils.getDomainUrl(CoreUtils.getDomainType())
        }
        return domain!!
    }

    fun registerBackgroundObserver(context: Context) {
        // Each call replaces the previous observer; with a non-Application context, the new
        // observer stays unregistered.
        backgroundStateObserver = BackgroundStateObserver()
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(backgroundStateObserver)
            ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundStateObserver)
        }
    }

    /**
     * Init components
     * @param context : Application context
     */
    fun initServices(context: Context) {
        appContext = context
        // With fallbackToDestructiveMigration, Room drops and recreates the database when no
        // migration path matches, so stored rows can be lost after a schema change.
        appDataBase = Room.databaseBuilder(
            context,
            DrvAppDataBase::class.java,
            "app_specific_db"
        ).fallbackToDestructiveMigration().build()
        gson = Gson()
        fileSystemManager = FileStorage(context)
        // Storage is created before everything below that takes storageManager, including the id
        // check, which reads through SdkUtils.
        storageManager = SmoothPrefsStorage(context, "default_smooth_prefs")
        // The install id keys the ping encryption, so it exists before the first event is logged.
        if (SdkUtils.getAppIncId().isNullOrEmpty()) SdkUtils.setAppIncId(SdkUtils.newAppId())
        tripStorageRepo = TripStorageRepository(TripStorage(storageManager, gson))
        tripFileManager = DrivingFileManager(context.resources.getBoolean(R.bool.trip_file_flag))
        specificDevicePrefs = PreferenceStore.create(context, false, "specific_device_prefs")
        applicationApi = DefaultSdkListener()
        configController = ConfigManager(storageManager)
        // The cached config must be loaded before initDomainUrl, because initNetworkManager reads
        // the read timeout from it.
        configController.loadCachedConfig()
        userData = DriverPrefs(storageManager)
        statsController = NetworkClient(storageManager)
        brandsDeviceManager = LocationProvider3(storageManager)
        tripDataManager = TripDataManager(storageManager)
        // Needs storageManager and configController, both assigned above.
        initDomainUrl()
        LocationUtils.init(context)
        DeviceInfo3.init(context)
        TripRecordingManager.getInstance().setIdle()
        WorkManagerProvider.initialize(appContext)
        CoreUtils.refreshRequestsIfEnabled(appContext)
        // Uses appContext, so the lifecycle observer is registered only when initServices received
        // the Application itself.
        registerBackgroundObserver(appContext)
        initAppLaunchMonitor(appContext)
    }

    fun initNetworkManager(domain: String) {
        // Default read timeout is 10; a positive configured value overrides it
        var readTimeout: Long = 10L
        if (configController.hasConfig()) {
            val mu = configController.getConfig()
            if (mu != null && mu.dataTransfer.timeouts.readTimeout > 0L) {
                readTimeout = mu.dataTransfer.timeouts.readTimeout
            }
        }
        networkManager = ApiClientFactory(
            domain,
            readTimeout,
            CoroutineExecutor(),
            PingManager.getInstance(),
            false
        )
    }

    fun initDomainUrl() {
        domainUrl = getStoredDomain()
        if (!domainUrl.startsWith("http")) {
            domainUrl = "https://$domainUrl"
        }
        if (!domainUrl.endsWith("/")) {
            domainUrl = "$domainUrl/"
        }
        // The API client is rebuilt for every call, so calling initDomainUrl again after a domain
        // change replaces networkManager.
        initNetworkManager(domainUrl)
    }

    fun setApplicationApiIfPresent(iDrvInsListener: SdkListener?) {
        // A null listener keeps the current one, which is the DefaultSdkListener from initServices
        // unless it was replaced earlier.
        if (iDrvInsListener != null) {
            applicationApi = iDrvInsListener
        }
    }

    /**
     * Initialize application lifecycle monitor
     * @param context : Application context
     */
    fun initAppLaunchMonitor(context: Context) {
        appLaunchMonitor = AppExitReporter(context, AppLaunchListener())
    }

    /**
     * Handles the exit reasons reported by the application lifecycle monitor
     */
    class AppLaunchListener : AppExitReporter.Listener {

        override fun onExitReason(reason: AppExitReporter.ExitReason) {
            // Every exit reason is recorded before any other handling.
            brandsDeviceManager.exitTracker.trackExit(reason)
            // Resets the la_af_cr flag to false only when it is currently set.
            if (storageManager.getBoolean("la_af_cr", false)) {
                storageManager.put("la_af_cr", false, false)
            }
            // GEO exits skip the recovery handler; every other reason runs it with the app
            // context.
            if (reason != AppExitReporter.ExitReason.GEO) {
                ExitRecoveryHandler.instance.handleAppExit(appContext)
            }
        }
    }
}
