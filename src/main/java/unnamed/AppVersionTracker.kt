/*
 * Runs startup work once per process and tells a first launch from an upgrade by comparing stored
 * version values with the running ones. initialize drives every step: it logs Play services
 * errors, loads cached config, sets trip recording idle and may install crash handling. It then
 * calls recordFirstLaunch or recordUpgrade, and each of these rewrites the stored version keys so
 * the next start compares against them.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Tracks SDK version details and runs first-run or upgrade
 * handlers when needed.
 */
object AppVersionTracker {
    /**
     * Read and written only inside the synchronized initialize, so concurrent callers run the body
     * once.
     */
    private var initialized = false
    /**
     * Lazy, so ServiceLocator3 is not touched until a property or initialize first needs it.
     */
    private val appContextLazy: Lazy<Context> = lazy { ServiceLocator3.instance.appContext }
    private val prefsLazy: Lazy<KeyValueStorage> = lazy { ServiceLocator3.instance.storageManager }

    private val appContext: Context
        get() = appContextLazy.value
    private val prefs: KeyValueStorage
        get() = prefsLazy.value

    val previousVersion: String
        get() = prefs.getString("haver") ?: "0"

    val currentVersion: String
        get() = prefs.getString("aver") ?: "0"

    @Synchronized
    fun initialize() {
        // The flag is set before any step runs, so later calls return at once even if a step
        // throws.
        if (!initialized) {
            initialized = true
            checkPlayServices(appContext)
            LocationUtils.initialize(appContext)
            val locator = ServiceLocator3.instance
            locator.configController.loadCachedConfig()
            TripRecordingManager.getInstance().setIdle()
            initBackgroundServices(appContext)
            val buildVersion = SdkState.readVersionName(appContext)
            // "is_first" defaults to true, so an empty store counts as a first launch.
            if (prefs.getBoolean("is_first", true)) {
                recordFirstLaunch()
            } else {
                val prevHigh = prefs.getString("haver")
                // Upgrade when "haver" is missing, differs from the build name, or "habld" is
                // lower than the build code. Example: stored "3.1"/40 with build "3.1"/41 counts
                // as an upgrade on the code alone.
                if (prevHigh == null || prevHigh != buildVersion || prefs.getInt("habld", 0) < SdkState.readVersionCode(appContext)) {
                    recordUpgrade(buildVersion)
                }
            }
            ServiceHelper.onAppStarted()
            PermissionUtils.syncPermissionMask(appContext)
            locator.brandsDeviceManager.get().setup(appContext)
        }
    }

    private fun initBackgroundServices(context: Context) {
        if (DeviceInfo2.getInstance().isCrashHandlerEnabled()) {
            CrashHandler.install(context)
        }
    }

    private fun checkPlayServices(context: Context) {
        val errorCode = BluetoothSupport.utils.getDeviceTier(context)
        if (errorCode != 0) {
            PingManager.getInstance().logMessage(
                PingManager.EventType.app_gpls_error,
                "$errorCode res: ${GoogleApiAvailability.getInstance().getErrorString(errorCode)}"
            )
        }
    }

    private fun describeVersions(context: Context): String {
        return "$previousVersion(${prefs.getInt("habld", 0)})" +
            ">${SdkState.readVersionName(context)}(${SdkState.readVersionCode(context)})" +
            ", $currentVersion(${prefs.getInt("abld", 0)})" +
            ">${SdkState.getAppVersionNameValue()}(${SdkState.getAppVersionCodeValue()})"
    }

    /**
     * Stores the start times and all four version keys, and clears "is_first" so later starts take
     * the upgrade check.
     */
    private fun recordFirstLaunch() {
        fixLegacyJobs()
        prefs.put("p_t_ep", System.currentTimeMillis(), false)
        prefs.put("p_t_el", SystemClock.elapsedRealtime(), false)
        prefs.put("aver", SdkState.getAppVersionNameValue(), false)
        prefs.put("abld", SdkState.getAppVersionCodeValue(), false)
        prefs.put("haver", SdkState.readVersionName(appContext), false)
        prefs.put("habld", SdkState.readVersionCode(appContext), false)
        prefs.put("is_first", false, false)
        PingManager.getInstance().logMessage(
            PingManager.EventType.app_first_launch,
            "${SdkState.getAppVersionNameValue()}(${SdkState.getAppVersionCodeValue()}), fresh install"
        )
    }

    /**
     * The log message and the onUpgrade calls run before the version keys are overwritten, so they
     * still see the old stored values.
     */
    private fun recordUpgrade(build: String) {
        fixLegacyJobs()
        prefs.put("p_t_ep", System.currentTimeMillis(), false)
        prefs.put("p_t_el", SystemClock.elapsedRealtime(), false)
        PingManager.getInstance().logMessage(
            PingManager.EventType.app_upgrade,
            if (DeviceInfo2.getInstance().isVerboseLogging()) describeVersions(appContext) else describeUpgrade(build)
        )
        // Read before the put below replaces it, so onUpgrade receives the previous "aver".
        val prevAppVersion = prefs.getString("aver") ?: "0"
        val api = ServiceLocator3.instance.applicationApi
        api?.onUpgrade(prevAppVersion, build, appContext)
        ServiceLocator3.instance.statsController?.onUpgrade()
        prefs.put("aver", SdkState.getAppVersionNameValue(), false)
        prefs.put("abld", SdkState.getAppVersionCodeValue(), false)
        prefs.put("haver", SdkState.readVersionName(appContext), false)
        prefs.put("habld", SdkState.readVersionCode(appContext), false)
        ServiceHelper.onAppUpgraded()
    }

    private fun fixLegacyJobs() {
        val locator = ServiceLocator3.instance
        // The legacy job fix runs only for this target SDK range.
        if (locator.appContext.applicationInfo.targetSdkVersion <= 27) {
            LegacyJobHelper.getInstance(locator.appContext).fix()
        }
    }

    /**
     * Uses the stored values, which still hold the old versions here. Example: aver "2.0", haver
     * "3.1", build "3.2", code 42 gives "2.0(3.1)>3.2(42)".
     */
    private fun describeUpgrade(build: String): String {
        return "$currentVersion($previousVersion)>$build(${SdkState.getAppVersionCodeValue()})"
    }
}
