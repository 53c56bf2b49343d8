package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import java.util.Locale

/**
 * The battery and autostart policy of a device brand, kept in the SDK storage. This base is the
 * stock Android behaviour; brand subclasses (SamsungDeviceHelper, HuaweiBatteryOptimizer) open
 * their own settings screens and read their own versions.
 */
open class BaseBatteryPolicy(private val storage: KeyValueStorage) {
    private val defaultSettings = BatterySettings()

    fun preferences(): KeyValueStorage = storage

    open val brand: String
        get() = Build.BRAND.lowercase(Locale.ROOT)

    open val oemName: String
        get() = Build.MANUFACTURER.lowercase(Locale.ROOT)

    open val platformName: String
        get() = "android"

    open val version: String?
        get() = Build.VERSION.RELEASE

    /** The major number of the version, 0 when it does not start with one. */
    open val majorVersion: Int
        get() = version?.substringBefore('.')?.parseOrDefault(0) ?: 0

    open fun getSemPlatformVersion(): Int = 0

    open val semVersionString: String
        get() = "undef"

    open val oneUiVersion: String
        get() = "undef"

    open fun getSettings(): BatterySettings = defaultSettings

    /** Whether the device runs in a power-saving mode. */
    open fun isSmartModeEnabled(context: Context): Boolean {
        val power = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return power?.isPowerSaveMode == true
    }

    open fun openBatterySettings(context: Context) {
        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    open fun openDataUsageSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
    }

    /** The autostart state stored for this app. */
    open fun getState(): PowerMode =
        PowerMode.fromValue(storage.getInt(KEY_AUTOSTART, PowerMode.UNKNOWN.`val`))

    open fun setAutoStartEnabled(state: Boolean) {
        applyAutoStart(state)
    }

    protected fun applyAutoStart(state: Boolean) {
        storage.put(KEY_AUTOSTART, if (state) PowerMode.ON.`val` else PowerMode.OFF.`val`, false)
    }

    fun getAutoStartValue(): PowerMode = getState()

    fun getAppLockValue(): PowerMode = PowerMode.fromValue(storage.getInt(KEY_APP_LOCK, PowerMode.UNKNOWN.`val`))

    /** Records which brand platform the device runs, once per start. */
    open fun setup(context: Context) {
        storage.put(KEY_PLATFORM, "$brand/$platformName/${version ?: ""}", false)
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "device policy: $oemName $platformName ${version ?: ""}")
    }

    companion object {
        const val KEY_AUTOSTART = "app_pn_ats_state_key"
        const val KEY_APP_LOCK = "app_lck_state_key"
        const val KEY_PLATFORM = "dev_plt_inf_key"
    }
}
