/*
 * Stateless helpers in one named companion object that read device state from Android system
 * services. They cover location providers, memory, power and battery, screen, Bluetooth, keyguard,
 * standby bucket, app label and the Play Services package. Battery helpers read the sticky
 * ACTION_BATTERY_CHANGED intent by registering a null receiver, which returns the last broadcast
 * without subscribing. The methods hold no state and query services on each call, so they can be
 * called in any order. Several encode results as integers, using -1 when data is unavailable.
 */
package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.KeyguardManager
import android.app.usage.UsageStatsManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

class BluetoothSupport {
    companion object utils {
        fun isLowEndDevice(context: Context): Boolean {
            // True only when the tier checker returns exactly 1; getDeviceTier exposes the raw
            // value.
            return DeviceTierChecker.getInstance().getTier(context) == 1
        }

        fun isLocationAvailable(context: Context): Boolean {
            // Requires both the GPS and network providers to be enabled. An exception from either
            // check counts as disabled.
            return isGpsEnabledSafe(context) && isNetworkProviderEnabledSafe(context)
        }

        fun getAvailableMemoryMb(context: Context): Long {
            val memInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memInfo)
            // Integer division truncates; e.g. 1,610,612,736 bytes gives 1536 MB.
            return memInfo.availMem / 1024 / 1024
        }

        fun isPowerSaveMode(context: Context): Boolean {
            return (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
        }

        fun isScreenInteractive(context: Context): Boolean {
            return isInteractive2(context)
        }

        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Checks this app's own package name.
            return powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }

        fun isGpsEnabledSafe(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                // Any exception from the provider query is printed and reported as false rather
                // than thrown.
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        fun isNetworkProviderEnabledSafe(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return try {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Returns the exit records of this app's processes,
         * limited to the most recent one.
         */
        fun getProcessExitReasons(context: Context): MutableList<ApplicationExitInfo> {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // pid 0 selects all of the package's processes, and maxNum 1 caps the list at one
            // entry.
            return activityManager.getHistoricalProcessExitReasons(
                context.packageName,
                0,
                1
            )
        }

        /**
         * Unlike isNetworkProviderEnabledSafe, exceptions from the provider query reach the
         * caller.
         */
        fun isNetworkProviderEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        fun getAppLabel(context: Context?): String {
            // Returns an empty string when the context or its applicationInfo is null; otherwise
            // it resolves the label resource id.
            return if (context == null || context.applicationInfo == null) "" else context.getString(
                context.applicationInfo.labelRes
            )
        }

        fun isLocationOff(context: Context): Boolean {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // True only when both providers are off; GPS on with network off gives false.
            // Exceptions propagate.
            return (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        }

        /**
         * Retrieves the current battery level in percent.
         * Returns 0.0f if level or scale is missing and -1.0f if no battery status is available.
         */
        fun getBatteryLevel(context: Context): Float {
            val batteryStatus: Intent? =
                context.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

            return if (batteryStatus != null) {
                val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                if (level == -1 || scale == -1) {
                    return 0.0f
                } else {
                    // These returns exit the function directly; e.g. level 45 with scale 50 gives
                    // 90.0f.
                    return (level.toFloat() / scale) * 100.0f
                }
            } else {
                -1.0f
            }
        }
        fun getBatteryPercent(context: Context?): Int {
            // Truncates toward zero, so 45.9f becomes 45 and the -1.0f no-status value stays -1. A
            // null context throws NullPointerException at the !!.
            return getBatteryLevel(context!!).toInt()
        }

        fun getDeviceTier(context: Context): Int {
            return DeviceTierChecker.getInstance().getTier(context)
        }

        /**
         * Checks if the Bluetooth LE feature exists on the device.
         */
        fun hasBluetoothLe(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE)
        }

        /**
         * Returns the Bluetooth adapter state.
         */
        fun getBluetoothState(): Int {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            return when {
                adapter == null -> -1 // Not supported
                !adapter.isEnabled -> 0 // Off
                else -> 1 // On
            }
        }

        /**
         * Maps the battery charging status.
         * Returns: 1=Charging, 3=Discharging, 0=Not charging, 2=Full, -1=Other status or error
         */
        fun getBatteryStatus(context: Context): Int {
            val batteryStatus: Intent? =
                context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

            if (batteryStatus == null) return -1

            // A missing EXTRA_STATUS defaults to -1 and falls into the else branch.
            return when (batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                BatteryManager.BATTERY_STATUS_CHARGING -> 1
                BatteryManager.BATTERY_STATUS_DISCHARGING -> 3
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> 0
                BatteryManager.BATTERY_STATUS_FULL -> 2
                else -> -1
            }
        }

        /**
         * Checks if the device is currently charging.
         */
        fun isCharging(context: Context): Boolean {
            val batteryStatus =
                context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return false
            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery also counts as charging.
            return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL
        }
        fun getChargingState(context: Context): Int {
            val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1
            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // Same test as isCharging, encoded as 1 or 0, with -1 when no battery intent is
            // available.
            return if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) 1 else 0
        }
        /**
         * Returns the type of power source the device is plugged into while charging.
         */
        fun getPlugType(context: Context): Int {
            // The sticky intent is read twice, once inside isCharging and once here. A missing
            // EXTRA_PLUGGED also yields -1.
            if (!isCharging(context)) {
                return -1 // Return -1 if device is not charging
            } else {
                val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1
                return batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            }
        }
        /**
         * Checks if the device is unlocked (checking for keyguard absence).
         */
        fun isDeviceUnlocked(context: Context): Boolean {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // Requires both an unlocked keyguard and an interactive screen. A dark screen gives
            // false even when isDeviceLocked is false.
            return !keyguardManager.isDeviceLocked && isScreenInteractive(context)
        }

        /**
         * Returns the current screen size in pixels as a Point(width, height).
         */
        fun getScreenSize(context: Context): Point {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size
        }

        fun getTotalMemoryMb(context: Context): Long {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            // Uses the same truncating MB conversion as getAvailableMemoryMb.
            return mi.totalMem / (1024 * 1024)
        }

        fun getUsedMemoryString(context: Context): String {
            val totalMemory = getTotalMemoryMb(context)
            val availableMemory = getAvailableMemoryMb(context)
            // Example: 3800 MB total and 1536 MB available give "2264MB/3800MB". The two values
            // are read by separate calls.
            val usedMemory = totalMemory - availableMemory
            return "${usedMemory}MB/${totalMemory}MB"
        }

        fun isBluetoothEnabled(): Boolean {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled
        }

        fun isInteractive2(context: Context): Boolean {
            return (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
        }

        fun isBackgroundRestricted2(context: Context): Boolean {
            // Below Android P, background restriction is reported as false.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.isBackgroundRestricted
            } else {
                false
            }
        }

        fun getMemoryUsage(): LongArray {
            val result = LongArray(3) // [used, total, max] memory in bytes

            // If any Runtime call throws, the entries not yet filled remain 0.
            try {
                val runtime = Runtime.getRuntime()
                result[0] = runtime.totalMemory() - runtime.freeMemory() // Used memory
                result[1] = runtime.totalMemory() // Total memory
                result[2] = runtime.maxMemory()   // Max memory
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        fun getMemoryUsageString(): String {
            // Converts the returned array in place, and only for positive entries; e.g. 25,165,824
            // bytes becomes 24. Zeros left by a failed read stay 0.
            val memoryInfo = getMemoryUsage()

            // Convert bytes to MB for better readability
            if (memoryInfo[0] > 0) {
                memoryInfo[0] = memoryInfo[0] / (1024 * 1024)
            }
            if (memoryInfo[1] > 0) {
                memoryInfo[1] = memoryInfo[1] / (1024 * 1024)
            }
            if (memoryInfo[2] > 0) {
                memoryInfo[2] = memoryInfo[2] / (1024 * 1024)
            }
            // Format is used/total(max), e.g. "24MB/192MB(256MB)".
            return "${memoryInfo[0]}MB/${memoryInfo[1]}MB(${memoryInfo[2]}MB)"
        }

        fun getAppStandbyBucketName(context: Context): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

                // Below Android P, and for any bucket value not listed, the result is an empty
                // string.
                val bucketDescription = when (usm.appStandbyBucket) {
                    UsageStatsManager.STANDBY_BUCKET_EXEMPTED -> "STANDBY_BUCKET_EXEMPTED"
                    UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "STANDBY_BUCKET_ACTIVE"
                    UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "STANDBY_BUCKET_WORKING_SET"
                    UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "STANDBY_BUCKET_FREQUENT"
                    UsageStatsManager.STANDBY_BUCKET_RARE -> "STANDBY_BUCKET_RARE"
                    UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> "STANDBY_BUCKET_RESTRICTED"
                    else -> ""
                }

                return bucketDescription
            } else {
                return ""
            }
        }

        fun Float.dpToPx(context: Context): Float {
            val metrics = context.resources.displayMetrics
            val densityDpi = metrics.densityDpi
            // Scales by densityDpi over DENSITY_DEFAULT (160); e.g. 8f at 480 dpi gives 24f. The
            // result is not rounded.
            return this * (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * Unlike dpToPx, this goes through applyDimension, which applies the font scale, and the
         * result is truncated to Int.
         */
        fun Float.spToPx(context: Context): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            this, context.resources.displayMetrics
        ).toInt()

        /**
         * Returns the Google Play Services version as "versionName|versionCode", or "-1" if it is not installed.
         */
        fun getPlayServicesVersion(context: Context): String {
            try {
                // Flags 0 requests no extra package details. A missing package throws
                // NameNotFoundException, which is caught below and gives "-1".
                val packageInfo = context.packageManager.getPackageInfo("com.google.android.gms", 0)
                return if (packageInfo != null) {
                    // longVersionCode is read from API P on; older releases read the int
                    // versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.versionName + "|" + packageInfo.longVersionCode
                    } else {
                        packageInfo.versionName + "|" + packageInfo.versionCode
                    }
                } else {
                    "-1"
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return "-1"
            }
        }
    }
}
