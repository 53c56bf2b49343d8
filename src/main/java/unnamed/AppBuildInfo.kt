package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.util.Locale

/**
 * What the fix-it dialogs need to know about the device (maker, Android and One UI versions) and
 * the system screens they open. Whether the user went to the autostart or auto-launch screen is
 * remembered, since the system does not tell.
 */
class AppBuildInfo(context: Context) {

    enum class AppLockState { UNKNOWN, APP_LOCKED, APP_UNLOCKED }

    enum class AutostartState { UNKNOWN, ON, OFF }

    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The maker in lower case, for example "samsung" or "xiaomi". */
    val manufacturer: String = Build.MANUFACTURER.orEmpty().lowercase(Locale.ROOT)

    val model: String = Build.MODEL.orEmpty()

    /** The Android release number: 12 for Android 12 (API 31). */
    val androidVersion: Int
        get() = Build.VERSION.RELEASE.orEmpty().substringBefore('.').toIntOrNull() ?: 0

    /** Only the user can say whether the app is locked in recents; unknown until then. */
    val appLockState: AppLockState
        get() = AppLockState.values()[prefs.getInt(KEY_APP_LOCK, AppLockState.UNKNOWN.ordinal)]

    /** ON once the user went to the autostart screen from the app, OFF before. */
    val autostartState: AutostartState
        get() = if (prefs.getBoolean(KEY_AUTOSTART_OPENED, false) || prefs.getBoolean(KEY_AUTOLAUNCH_OPENED, false))
            AutostartState.ON else AutostartState.OFF

    @JvmName("manufacturerName")
    fun getManufacturer(): String = manufacturer

    /**
     * Samsung's One UI major version (from the SEM platform version: 100000 is One UI 2.0 and so
     * on), or 0 on other devices.
     */
    fun oneUiVersion(): Int {
        if (manufacturer != "samsung") return 0
        val sem = try {
            Build.VERSION::class.java.getDeclaredField("SEM_PLATFORM_INT").getInt(null)
        } catch (e: Exception) {
            return 0
        }
        return if (sem >= 90000) (sem - 90000) / 10000 + 1 else 0
    }

    fun setAppLockState(state: AppLockState) {
        prefs.edit().putInt(KEY_APP_LOCK, state.ordinal).apply()
    }

    fun setAutostartSettingsOpened(opened: Boolean) {
        prefs.edit().putBoolean(KEY_AUTOSTART_OPENED, opened).apply()
    }

    fun setAutoLaunchSettingsOpened(opened: Boolean) {
        prefs.edit().putBoolean(KEY_AUTOLAUNCH_OPENED, opened).apply()
    }

    /** The app's own settings page (permissions, data use, battery). */
    fun openSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        start(activity, intent)
    }

    fun openBatteryOptimizationSettings(activity: Activity) {
        if (!start(activity, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))) {
            openSettings(activity)
        }
    }

    /** The system's battery saver (power saving mode) screen. */
    fun openBatterySaverSettings(activity: Activity) {
        if (!start(activity, Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))) {
            openSettings(activity)
        }
    }

    /** Huawei's app launch manager, else the app's settings page. */
    fun openAutoLaunchSettings(activity: Activity) {
        val intent = Intent().setComponent(
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        )
        if (!start(activity, intent)) {
            openSettings(activity)
        }
    }

    private fun start(activity: Activity, intent: Intent): Boolean =
        try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }

    companion object {
        private const val PREFS = "app_build_info"
        private const val KEY_APP_LOCK = "app_lock_state"
        private const val KEY_AUTOSTART_OPENED = "autostart_opened"
        private const val KEY_AUTOLAUNCH_OPENED = "autolaunch_opened"
    }
}
