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
