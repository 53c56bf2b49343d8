/*
 * Adapts the base battery policy for Samsung devices. It opens vendor data-usage and battery
 * screens, falling back to the base class when they can't be launched, and reports a platform
 * version read by reflection. Samsung Experience detection through system features gates both that
 * version and the One UI label.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build

class SamsungDeviceHelper(storage: KeyValueStorage) : BaseBatteryPolicy(storage) {
    override fun openDataUsageSettings(activity: Activity) {
        // Only Android 9 (P) tries the direct data usage intent; other versions and launch
        // failures use the base screen.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            val intent = Intent("android.settings.DATA_USAGE_SETTINGS")
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                super.openDataUsageSettings(activity)
            }
        } else {
            super.openDataUsageSettings(activity)
        }
    }

    override fun getSemPlatformVersion(): Int {
        var version = 0f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasSamsungExperience(AppContext.appContext)) {
            try {
                // SEM_PLATFORM_INT is a Samsung-only field, read by reflection
                val platformVersion = Build.VERSION::class.java.getDeclaredField("SEM_PLATFORM_INT").getInt(null)
                // For example 100500 gives (100500 - 90000) / 10000 = 1.05, truncated to 1; values
                // under 90000 give 0.
                version = platformVersion - 90000f
                if (version < 0) {
                    version = 0f
                }
                version /= 10000f
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return version.toInt()
    }

    override val semVersionString: String
        get() {
            val version = getSemPlatformVersion()
            // 0 covers both unsupported devices and read failures, and is reported as undef.
            return if (version == 0) "undef" else version.toString()
        }

    override fun openBatterySettings(context: Context) {
        // Tries the listed activities in the vendor package; the base screen opens only when
        // launchApp returns false.
        if (!ManufacturerUtils.launchApp(
                context, "com.samsung.android.lool",
                arrayOf(
                    "com.samsung.android.sm.battery.ui.mode" + ".PowerModeSettingsActivity",
                    "com.samsung.android.sm.battery.ui.BatteryActivity",
                    "com.samsung.android.sm.ui.battery.BatteryActivity"
                )
            )
        ) {
            super.openBatterySettings(context)
        }
    }

    override val oemName: String
        get() = "samsung"

    override val oneUiVersion: String
        get() = if (hasSamsungExperience(AppContext.appContext)) "oneui" else "undef"

    companion object {
        fun hasSamsungExperience(context: Context?): Boolean {
            return context != null && (context.packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile") || context.packageManager.hasSystemFeature(
                "com.samsung.feature.samsung_experience_mobile_lite"
            ))
        }
    }
}
