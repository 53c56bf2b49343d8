package unnamed

import android.os.Build
import java.util.Locale

/**
 * The device-brand manager the SDK keeps in ServiceLocator3.brandsDeviceManager: the SDK storage
 * it reads and writes through, the battery/autostart policy of this device's brand, and the
 * record of why the process was last started.
 */
class LocationProvider3(private val storage: KeyValueStorage) : KeyValueStorage by storage {

    private val policy: BaseBatteryPolicy by lazy {
        when (Build.MANUFACTURER.lowercase(Locale.ROOT)) {
            "samsung" -> SamsungDeviceHelper(storage)
            "huawei", "honor" -> HuaweiBatteryOptimizer(storage)
            else -> BaseBatteryPolicy(storage)
        }
    }

    /** The battery and autostart policy of this device's brand. */
    fun get(): BaseBatteryPolicy = policy

    /** The brand policy, read for the app-lock and autostart states. */
    val buildInfo: BaseBatteryPolicy
        get() = policy

    val exitTracker = ExitTracker(storage)

    /** The extra location session a recording trip may run beside its main location stream. */
    val controller = ExtraLocationController()

    /**
     * Holds the extra location session while it is enabled. Disabling stops and drops it;
     * enabling opens one that lasts until the given time (ms).
     */
    class ExtraLocationController {
        @Volatile
        var session: ExtraLocationSession? = null
            private set

        fun setEnabled(enabled: Boolean, until: Long = Long.MAX_VALUE) {
            if (enabled) {
                if (session == null) session = ExtraLocationSession(until)
            } else {
                session?.stop()
                session = null
            }
        }
    }

    /** A time-limited extra location session; it runs from start to stop within its window. */
    class ExtraLocationSession(private val until: Long) {
        @Volatile
        var isRunning: Boolean = false
            private set

        fun start(locationProvider: LocationProvider2, sensorProvider: SensorProvider, settings: ConfigSettings) {
            isRunning = !isExpired(Clock.instance.now())
        }

        fun stop() {
            isRunning = false
        }

        fun isExpired(now: Long): Boolean = now >= until
    }

    /** Counts the process starts per launch reason and keeps the last one with its time. */
    class ExitTracker(private val storage: KeyValueStorage) {
        fun trackExit(reason: AppExitReporter.ExitReason) {
            val key = "ex_tr_cnt_" + reason.label
            storage.put(key, storage.getInt(key, 0) + 1, false)
            storage.put("ex_tr_last", reason.label, false)
            storage.put("ex_tr_last_ts", System.currentTimeMillis(), false)
        }

        val lastReason: String?
            get() = storage.getString("ex_tr_last", null)
    }
}
