/*
 * Builds a snapshot of the device's permission, settings, power, network and app state and logs it
 * as a JSON status event through PingManager. onUnitsUpdated, reportStatusFromRegistry and
 * reportTripStart all lead to reportStatus. reportStatus returns early unless the user is logged
 * in and reporting is enabled. It then calls buildSnapshot, which creates an empty StatusSnapshot
 * and runs a fixed chain of add* helpers, each writing one or a few fields. The object keeps
 * lastSnapshot and lastReportTime between calls, as plain vars with no locking, so an equal
 * snapshot within one second is dropped. SnapshotSerializer turns a snapshot into the sent string.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.pririvia.sdk.SDKRuntimeConfigurator
import com.pririvia.sdk.compliance.ComplianceMonitorListener
import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * A single shared instance that also serves as the compliance listener, so its two report fields
 * are shared by every caller, whichever path the call comes from.
 */
object ComplianceStatusReporter : ComplianceMonitorListener {

    /**
     * Used only by reportStatus for the one-second duplicate window; addStaleCheckFlag reads
     * System.currentTimeMillis instead, so the two timings can come from different sources.
     */
    val clock = Clock.ClockFactory.create()

    /**
     * Stays null until the first snapshot is actually logged; it is replaced only after a
     * successful logMessage call, never on a skipped one.
     */
    var lastSnapshot: StatusSnapshot? = null
    /**
     * Starts at 0, so the first report always falls outside the one-second window; it is also
     * guarded by lastSnapshot being null.
     */
    var lastReportTime: Long = 0L

    /**
     * A mutable bag of values, mostly 0/1 flags, filled in place by the add* helpers; a fresh one
     * is built per report and never reused after being stored.
     */
    class StatusSnapshot {

        // Device compliance status #
        var locPermission: Int = 0
        var phonePermission: Int = 0
        var motionPermission: Int = 0
        var permissionReset: Int = 0
        /**
         * Defaults to 1, so a permission list with no PRECISE_LOCATION unit reports precise
         * location as granted; btPermission below behaves the same for NEAR_BY_DEVICES.
         */
        var locAccuracy: Int = 1
        var btPermission: Int = 1
        var airplaneMode: Int = 0
        var background: Int = 0
        var backgroundRestricted: Int = 0
        var ignoreBatteryOpt: Int = 0
        var btState: Int = 0
        var cellState: Int = 0
        var powerSaveMode: Int = 0
        var wifiEnabled: Int = 0
        var wifiScanEnabled: Int = 0
        var locationEnabled: Int = 0
        var networkState: Int = 0
        var btScan: Int = 0

        // Device status #
        var locState: String? = null
        /**
         * Set to the constant 1 by addFormatVersion on every built snapshot.
         */
        var formatVersion: Int = 0
        var appVersion: String? = null
        var coreVersion: String? = null
        var osVersion: String? = null
        var osName: String? = null
        /**
         * Serialized but left out of equals and hashCode, like the two memory strings below.
         */
        var apiVersion: Int = 0
        var deviceName: String? = null
        var gplsVersion: String? = null
        var batteryLevel: Int = 0
        var charging: Int = 0
        var chargingType: Int = 0
        var dataRoaming: Int = 0
        var simCount: Int = 0
        var actSimCount: Int = 0
        var notifPermission: Int = 0
        /**
         * -1 means the channel was not found, the API level is below O, or the lookup threw; the
         * serializer omits the key for -1, and fgChannel follows the same rule.
         */
        var alertChannel: Int = -1
        var fgChannel: Int = -1
        var locale: Locale? = null
        var bgActivity:Int = 0
        var activityRecognition: Int = 0
        var recordTrip: Int = 0
        var smSleepState: Int = 0
        var geofenceError: Int = 0
        var appMemState: String? = null
        var deviceMemState: String? = null
        var wifiConnected: Int = 0
        var wifiSsid: String? = null
        var wifiBssid: String? = null
        var standbyBucket: String? = null
        var uiName: String? = null
        var uiVersion: String? = null
        var inForeground: String? = null
        /**
         * Nullable, unlike the other Int fields; null hashes as 0, and when serialized the key is
         * dropped, because JSONObject.put with a null value removes the mapping.
         */
        var appLock: Int? = null
        var autoStart: Int? = null

        /**
         * Decides whether reportStatus may skip a report, so adding a field here without adding it
         * to hashCode breaks the rule that equal snapshots hash equally.
         */
        override fun equals(other: Any?): Boolean {

            if(other is StatusSnapshot) {

                val o = other as StatusSnapshot

                // apiVersion, appMemState and deviceMemState are not compared
                return (

                    // Device state #
                    o.locPermission == locPermission &&
                    o.phonePermission == phonePermission &&
                    o.motionPermission == motionPermission &&
                    o.permissionReset == permissionReset &&
                    o.locAccuracy == locAccuracy &&
                    o.btPermission == btPermission &&
                    o.airplaneMode == airplaneMode &&
                    o.background == background &&
                    o.backgroundRestricted == backgroundRestricted &&
                    o.ignoreBatteryOpt == ignoreBatteryOpt &&
                    o.btState == btState &&
                    o.cellState == cellState &&
                    o.powerSaveMode == powerSaveMode &&
                    o.wifiEnabled == wifiEnabled &&
                    o.wifiScanEnabled == wifiScanEnabled &&
                    o.locationEnabled == locationEnabled &&
                    o.networkState == networkState &&
                    o.btScan == btScan &&

                    // Device status #
                    o.locState == locState &&
                    o.formatVersion == formatVersion &&
                    o.appVersion == appVersion &&
                    o.coreVersion == coreVersion &&
                    o.osVersion == osVersion &&
                    o.osName == osName &&
                    o.deviceName == deviceName &&
                    o.gplsVersion == gplsVersion &&
                    o.batteryLevel == batteryLevel &&
                    o.charging == charging &&
                    o.chargingType == chargingType &&
                    o.dataRoaming == dataRoaming &&
                    o.simCount == simCount &&
                    o.actSimCount == actSimCount &&
                    o.notifPermission == notifPermission &&
                    o.alertChannel == alertChannel &&
                    o.fgChannel == fgChannel &&
                    o.locale == locale &&
                    o.bgActivity == bgActivity &&
                    o.activityRecognition == activityRecognition &&
                    o.recordTrip == recordTrip &&
                    o.smSleepState == smSleepState &&
                    o.geofenceError == geofenceError &&
                    o.wifiConnected == wifiConnected &&
                    o.wifiSsid == wifiSsid &&
                    o.wifiBssid == wifiBssid &&
                    o.standbyBucket == standbyBucket &&
                    o.uiName == uiName &&
                    o.uiVersion == uiVersion &&
                    o.inForeground == inForeground &&
                    o.appLock == appLock &&
                    o.autoStart == autoStart
                )
            }

            // Null or any other type is never equal.
            return false
        }


        /**
         * Folds the same fields that equals compares with the usual multiply-by-31 scheme, letting
         * Int overflow wrap. For example, locPermission 1 gives 1 after the first step, and
         * phonePermission 0 then gives 31. Nullable values contribute 0 when null.
         */
        override fun hashCode(): Int {

            var result = 0
            // Device state #
            result = result * 31 + locPermission
            result = result * 31 + phonePermission
            result = result * 31 + motionPermission
            result = result * 31 + permissionReset
            result = result * 31 + locAccuracy
            result = result * 31 + btPermission
            result = result * 31 + airplaneMode
            result = result * 31 + background
            result = result * 31 + backgroundRestricted
            result = result * 31 + ignoreBatteryOpt
            result = result * 31 + btState
            result = result * 31 + cellState
            result = result * 31 + powerSaveMode
            result = result * 31 + wifiEnabled
            result = result * 31 + wifiScanEnabled
            result = result * 31 + locationEnabled
            result = result * 31 + networkState
            result = result * 31 + btScan

            // Device status #
            result = result * 31 + ((locState?.hashCode() ?: 0))
            result = result * 31 + formatVersion
            result = result * 31 + ((appVersion?.hashCode() ?: 0))
            result = result * 31 + ((coreVersion?.hashCode() ?: 0))
            result = result * 31 + ((osVersion?.hashCode() ?: 0))
            result = result * 31 + ((osName?.hashCode() ?: 0))
            result = result * 31 + ((deviceName?.hashCode() ?: 0))
            result = result * 31 + ((gplsVersion?.hashCode() ?: 0))
            result = result * 31 + batteryLevel
            result = result * 31 + charging
            result = result * 31 + chargingType
            result = result * 31 + dataRoaming
            result = result * 31 + simCount
            result = result * 31 + actSimCount
            result = result * 31 + notifPermission
            result = result * 31 + alertChannel
            result = result * 31 + fgChannel
            result = result * 31 + ((locale?.hashCode() ?: 0))
            result = result * 31 + bgActivity
            result = result * 31 + activityRecognition
            result = result * 31 + recordTrip
            result = result * 31 + smSleepState
            result = result * 31 + geofenceError
            result = result * 31 + wifiConnected
            result = result * 31 + (wifiSsid?.hashCode() ?: 0)
            result = result * 31 + (wifiBssid?.hashCode() ?: 0)
            result = result * 31 + (standbyBucket?.hashCode() ?: 0)
            result = result * 31 + (uiName?.hashCode() ?: 0)
            result = result * 31 + (uiVersion?.hashCode() ?: 0)
            result = result * 31 + (inForeground?.hashCode() ?: 0)
            result = result * 31 + (appLock ?: 0)
            result = result * 31 + (autoStart ?: 0)

            return result
        }


        /**
         * Reached as StatusSnapshot.serialize from reportStatus and toJson.
         */
        companion object SnapshotSerializer {

            /**
             * Produces one flat JSON object with short keys. Unlike equals, it includes apiVersion
             * and both memory strings. Null String or Int? fields are left out entirely rather
             * than written as JSON null, because JSONObject.put removes the key when the value is
             * null.
             */
            fun serialize(provider: StatusSnapshot): String {
                val json = JSONObject()

                json.put("loc_per", provider.locPermission)
                json.put("phone_per", provider.phonePermission)
                json.put("motion_per", provider.motionPermission)
                json.put("per_reset", provider.permissionReset)
                json.put("loc_acc", provider.locAccuracy)
                json.put("bt_per", provider.btPermission)
                json.put("airplane", provider.airplaneMode)
                json.put("bg", provider.background)
                json.put("wifi_scan", provider.wifiScanEnabled)
                json.put("bg_restricted", provider.backgroundRestricted)
                json.put("ign_bttry_opt", provider.ignoreBatteryOpt)
                json.put("bt_state", provider.btState)
                json.put("cell", provider.cellState)
                json.put("psm", provider.powerSaveMode)
                json.put("wifi", provider.wifiEnabled)
                json.put("loc", provider.locationEnabled)
                json.put("net", provider.networkState)
                json.put("bt_scan", provider.btScan)
                json.put("loc_state", provider.locState)
                json.put("format_ver", provider.formatVersion)
                json.put("app_ver", provider.appVersion)
                json.put("core_ver", provider.coreVersion)
                json.put("os_ver", provider.osVersion)
                json.put("os", provider.osName)
                json.put("api_ver", provider.apiVersion)
                json.put("device_nm", provider.deviceName)
                json.put("gpls_ver", provider.gplsVersion)
                json.put("batt", provider.batteryLevel)
                json.put("charging", provider.charging)
                json.put("charging_type", provider.chargingType)
                json.put("data_rm", provider.dataRoaming)
                json.put("sim_num", provider.simCount)
                json.put("act_sim_num", provider.actSimCount)
                json.put("notif_per", provider.notifPermission)

                // Only channels that exist on the device are included
                val notifChannels = JSONObject()

                // Example: alertChannel 1 and fgChannel -1 give {"ch_alert":1}; with both at -1
                // the nested object is empty, but it is still written under notif_per_ch.
                if (provider.alertChannel != -1) {

                    notifChannels.put("ch_alert",
                        provider.alertChannel)
                }

                if (provider.fgChannel != -1) {

                    notifChannels.put(
                        "ch_fg",
                        provider.fgChannel
                    )
                }

                json.put("notif_per_ch", notifChannels)
                json.put("locale", provider.locale)
                json.put("bg_act", provider.bgActivity)
                json.put("acn", provider.activityRecognition)
                json.put("record_trip", provider.recordTrip)
                json.put("sm_slp_state", provider.smSleepState)
                json.put("geofence_error", provider.geofenceError)
                json.put("app_mem_st", provider.appMemState)
                json.put("device_mem_st", provider.deviceMemState)
                json.put("wifi_conn", provider.wifiConnected)
                json.put("wifi_ssid", provider.wifiSsid)
                json.put("wifi_bssid", provider.wifiBssid)
                json.put("standby_bucket", provider.standbyBucket)
                json.put("ui_name", provider.uiName)
                json.put("ui_ver", provider.uiVersion)
                // Holds the formatted foreground entry time or an empty string, so this key is
                // present even when no entry time is stored.
                json.put("in_fg", provider.inForeground)
                json.put("app_lock", provider.appLock)
                json.put("autostart", provider.autoStart)

                // No indentation is requested, so the output is a single compact line.
                return json.toString()
            }
        }
    }


    /**
     * Reads the app context from ServiceLocator and fills a new snapshot without touching
     * lastSnapshot. The order matters: addSettingsStatuses writes locationEnabled and
     * networkState, and addPowerState and addDeviceIdleFlag later overwrite them. As a result, the
     * final values always come from the GPS and network-provider checks.
     */
    fun buildSnapshot(
        settings: List<ComplianceSettingsUnit>,
        perissions: List<CompliancePermissionUnit>
    ): StatusSnapshot {

        val context = ServiceLocator.instance.appContext
        val statusSnapshot = StatusSnapshot()

        // Runs first on a fresh snapshot, so any permission type missing from the list keeps its
        // field default.
        addPermissionStatuses(perissions, statusSnapshot)
        addLocationMode(statusSnapshot, context)
        // Its locationEnabled and networkState values are overwritten further down this sequence.
        addSettingsStatuses(settings, statusSnapshot, context)
        addFormatVersion(statusSnapshot)
        addAppPackageVersion(statusSnapshot)
        addCoreVersion(statusSnapshot)
        addOsVersion(statusSnapshot)
        addOsName(statusSnapshot)
        addApiVersion(statusSnapshot)
        addDeviceName(statusSnapshot, context)
        addLocale(statusSnapshot)

        addNetworkInfo(statusSnapshot, context)
        addWifiState(statusSnapshot, context)
        addBluetoothState(statusSnapshot, context)
        addNetworkState(statusSnapshot, context)
        addDataRoamingState(statusSnapshot, context)
        addLocationOn(statusSnapshot, context)
        addRequestsState(statusSnapshot, context)
        addBleScanState(statusSnapshot, context)
        // Sets locationEnabled from the GPS check, replacing the value written by
        // addSettingsStatuses.
        addPowerState(statusSnapshot, context)
        addNotificationChannelState(statusSnapshot, context)

        // Sets networkState from the network-provider check, replacing the value written by
        // addSettingsStatuses.
        addDeviceIdleFlag(statusSnapshot, context)
        addBackgroundActivityFlag(statusSnapshot)
        addStaleCheckFlag(statusSnapshot)
        addCrashDetectionFlag(statusSnapshot)
        addTripRecordingFlag(statusSnapshot)
        addGeoRequestFlag(statusSnapshot)

        addBatteryInfo(statusSnapshot, context)
        addConnectivityInfo(statusSnapshot, context)
        addPowerSaverState(statusSnapshot, context)
        addVersionInfo(statusSnapshot, context)
        addForegroundEntryTime(statusSnapshot)
        addSpeedState(statusSnapshot)
        addPlatformStatus(statusSnapshot)

        return statusSnapshot
    }

    /**
     * A member extension, visible only inside this object: true gives 1 and false gives 0.
     */
    fun Boolean.toInt(): Int = if (this) 1 else 0

    fun addFormatVersion(statusSnapshot: StatusSnapshot) {

        statusSnapshot.formatVersion = 1
    }

    fun addAppPackageVersion(statusSnapshot: StatusSnapshot) {
        // Joins version name and code with a dot; for example, name "2.4" and code 57 give
        // "2.4.57".
        statusSnapshot.appVersion = SdkState.getAppVersionNameValue() + "." + SdkState.getAppVersionCodeValue()
    }

    fun addCoreVersion(statusSnapshot: StatusSnapshot) {

        // Joins DeviceInfo2's appGroup and appName with a dot, reading the singleton twice.
        statusSnapshot.coreVersion = DeviceInfo2.getInstance().appGroup + "." + DeviceInfo2.getInstance().appName
    }

    /**
     * Yields one of three strings. From Q onward: "always" with background access, else "inUse"
     * when fine and coarse are both granted, else "dis". Below Q there is no "inUse" case, so
     * foreground-only access reports "dis".
     */
    fun addLocationMode(statusSnapshot: StatusSnapshot, context: Context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (PermissionUtils.hasBackgroundAccessLegacy(context)) {
                statusSnapshot.locState = "always"
            } else if (PermissionUtils.isFineAndCoarseGranted(context)) {
                statusSnapshot.locState = "inUse"
            } else {
                statusSnapshot.locState = "dis"
            }
        } else {

            if (PermissionUtils.hasBackgroundAccessLegacy(context)) {
                statusSnapshot.locState = "always"
            } else {
                statusSnapshot.locState = "dis"
            }
        }
    }

    /**
     * Maps each unit to one field by its type; types not listed are ignored. A later unit of the
     * same type overwrites an earlier one. Each unit has its own try, so a failing unit is printed
     * and the loop goes on with the rest.
     */
    fun addPermissionStatuses(
        units: List<CompliancePermissionUnit>,
        statusSnapshot: StatusSnapshot
    ) {
        for (unit in units) {

            try {

                // A safe null check follows; a type value of another class throws
                // ClassCastException here, which the catch below absorbs.
                val type = unit.type as CompliancePermissionUnit.PermissionType?

                if (type != null) {

                    // Granted permissions are reported as 1, except the auto-reset flag
                    when (type) {

                        CompliancePermissionUnit.PermissionType.LOCATION_ALWAYS -> {

                            statusSnapshot.locPermission = (!unit.isMisconfigured).toInt()
                        }
                        CompliancePermissionUnit.PermissionType.PHONE_USE -> {

                            statusSnapshot.phonePermission = (!unit.isMisconfigured).toInt()
                        }
                        CompliancePermissionUnit.PermissionType.USER_ACTIVITY_RECOGNITION -> {

                            statusSnapshot.motionPermission = (!unit.isMisconfigured).toInt()
                        }
                        CompliancePermissionUnit.PermissionType.AUTO_RESET_PERMISSIONS -> {

                            // Uses isMisconfigured as is, so 1 here means the auto-reset check is
                            // misconfigured.
                            statusSnapshot.permissionReset = unit.isMisconfigured.toInt()
                        }
                        CompliancePermissionUnit.PermissionType.PRECISE_LOCATION -> {

                            statusSnapshot.locAccuracy = (!unit.isMisconfigured).toInt()
                        }
                        CompliancePermissionUnit.PermissionType.NEAR_BY_DEVICES -> {

                            statusSnapshot.btPermission = (!unit.isMisconfigured).toInt()
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * smSleepState becomes 1 when more than 24 hours (86,400,000 ms) have passed since the stored
     * check time. With nothing stored, the time is 0, so the difference is the whole epoch time
     * and the flag is 1. A difference of exactly 24 hours still gives 0.
     */
    fun addStaleCheckFlag(statusSnapshot: StatusSnapshot) {

        val diff = System.currentTimeMillis() - spmdCheckTime

        if (diff > TimeUnit.HOURS.toMillis(24)) {
            statusSnapshot.smSleepState = 1
        } else {
            statusSnapshot.smSleepState = 0
        }
    }

    /**
     * Maps setting units to fields like addPermissionStatuses, with the same per-unit try and
     * last-one-wins rule. Polarity differs: airplaneMode, background, backgroundRestricted and
     * powerSaveMode are 1 when misconfigured. ignoreBatteryOpt, btState, cellState, wifiEnabled
     * and wifiScanEnabled are 1 when not misconfigured.
     */
    fun addSettingsStatuses(
        units: List<ComplianceSettingsUnit>,
        statusSnapshot: StatusSnapshot,
        context: Context
    ) {
        for (unit in units) {

            try {

                val type = unit.type as ComplianceSettingsUnit.SettingsType?

                if (type != null) {

                    when (type) {

                        ComplianceSettingsUnit.SettingsType.AIRPLANE_MODE -> {

                            statusSnapshot.airplaneMode = unit.isMisconfigured.toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.BACKGROUND_DATA_USE_RESTRICTION -> {

                            statusSnapshot.background = unit.isMisconfigured.toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.BACKGROUND_RESTRICTION -> {

                            statusSnapshot.backgroundRestricted = unit.isMisconfigured.toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.BATTERY_OPTIMIZATION -> {

                            statusSnapshot.ignoreBatteryOpt = (!unit.isMisconfigured).toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.BLUETOOTH -> {

                            statusSnapshot.btState = (!unit.isMisconfigured).toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.MOBILE_DATA -> {

                            statusSnapshot.cellState = (!unit.isMisconfigured).toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.POWER_SAVING_MODE -> {

                            statusSnapshot.powerSaveMode = unit.isMisconfigured.toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.WIFI -> {

                            statusSnapshot.wifiEnabled = (!unit.isMisconfigured).toInt()
                        }
                        ComplianceSettingsUnit.SettingsType.WIFI_SCAN -> {

                            statusSnapshot.wifiScanEnabled = (!unit.isMisconfigured).toInt()
                        }
                        // Both fields written here are later overwritten in buildSnapshot by
                        // addPowerState and addDeviceIdleFlag.
                        ComplianceSettingsUnit.SettingsType.LOCATION_SERVICES_HIGH_ACCURACY -> {

                            // A correct high-accuracy setting implies both providers are on;
                            // otherwise each provider is queried on its own, so one may still
                            // report 1.
                            if (!unit.isMisconfigured) {

                                statusSnapshot.locationEnabled = 1
                                statusSnapshot.networkState = 1
                            } else {

                                statusSnapshot.locationEnabled = (BluetoothSupport.utils.isGpsEnabledSafe(context)).toInt()
                                statusSnapshot.networkState = (BluetoothSupport.utils.isNetworkProviderEnabledSafe(context)).toInt()
                            }
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Only the exact value 1 gives btScan 1. getInt without a default throws when the setting is
     * absent; the catch then leaves btScan at whatever it held, 0 on a fresh snapshot.
     */
    fun addBleScanState(statusSnapshot: StatusSnapshot, context: Context) {

        try {

            if (Settings.Global.getInt(
                    context.contentResolver,
                    "ble_scan_always_enabled"
                ) == 1) {
                statusSnapshot.btScan = 1
            } else {
                statusSnapshot.btScan = 0
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Sets networkState, not an idle flag, from the network-provider check.
     */
    fun addDeviceIdleFlag(statusSnapshot: StatusSnapshot, context: Context) {

        statusSnapshot.networkState =
            BluetoothSupport.utils.isNetworkProviderEnabledSafe(context).toInt()
    }


    /**
     * Read on each access from storage, defaulting to true when the key was never written.
     */
    val isTripRecordingAllowed: Boolean
        get() = ServiceLocator.instance.storageManager.getBoolean(
            "com.pririvia.sdk.TRIP_RECORDING_ALLOWED", true)

    /**
     * recordTrip is 0 only when trips are enabled and recording is not allowed. It is 1 in every
     * other case, including when trips are disabled altogether.
     */
    fun addTripRecordingFlag(statusSnapshot: StatusSnapshot) {

        if (DeviceInfo2.getInstance().isTripEnabled) {

            if (isTripRecordingAllowed) {
                statusSnapshot.recordTrip = 1
            } else {
                statusSnapshot.recordTrip = 0
            }
        } else {
            statusSnapshot.recordTrip = 1
        }
    }

    val isCrashDetectionEnabled2: Boolean
        get() = SDKRuntimeConfigurator.getInstance()
            .isCrashDetectionEnabled

    /**
     * Stores the crash-detection setting in activityRecognition, which is serialized under "acn".
     */
    fun addCrashDetectionFlag(snapshot: StatusSnapshot) {

        snapshot.activityRecognition = isCrashDetectionEnabled2.toInt()
    }

    val geoRequestCount: Int
        get() = ServiceLocator.instance.storageManager.getInt(
            "pref_geo_rqst_count",
            0
        )

    /**
     * Example: a stored count of 3 gives 0 and 4 gives 1; a missing count reads as 0.
     */
    fun addGeoRequestFlag(statusSnapshot: StatusSnapshot) {

        if (geoRequestCount > 3) {

            statusSnapshot.geofenceError = 1
        } else {
            statusSnapshot.geofenceError = 0
        }
    }


    /**
     * Read from storage on each access; 0 when never stored, which makes addStaleCheckFlag report
     * 1.
     */
    val spmdCheckTime: Long
        get() = ServiceLocator.instance.storageManager.getLong(
            "pref_spmd_chk_tm",
            0L
        )


    /**
     * Defaults to true, so bgActivity is 1 unless the stored value says otherwise.
     */
    val isBackgroundActivityEnabled: Boolean
        get() = ServiceLocator.instance.storageManager
            .getBoolean("com.pririvia.sdk.s_bg_a_en", true)


    fun addBackgroundActivityFlag(statusSnapshot: StatusSnapshot) {

        statusSnapshot.bgActivity = isBackgroundActivityEnabled.toInt()
    }

    val foregroundEntryTime: Long
        get() = ServiceLocator.instance.storageManager
            .getLong("pref_fg_entr_tm", 0L)

    /**
     * A stored time of 0 or less, including a missing one, gives an empty string rather than null,
     * so in_fg is always present in the JSON.
     */
    fun addForegroundEntryTime(statusSnapshot: StatusSnapshot) {

        val entryTime = foregroundEntryTime

        statusSnapshot.inForeground = if (entryTime > 0) {
            DateFormatUtils.formatTime(entryTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
        } else {
            ""
        }
    }

    fun addPowerState(statusSnapshot: StatusSnapshot, context: Context) {

        statusSnapshot.locationEnabled =
            BluetoothSupport.utils.isGpsEnabledSafe(context).toInt()
    }

    /**
     * Despite the method's name, it sets simCount from the subscription count.
     */
    fun addLocationOn(statusSnapshot: StatusSnapshot, context: Context) {

        statusSnapshot.simCount = NetworkUtil.getSubscriptionCount(context)
    }

    /**
     * Sets actSimCount from NetworkUtil's active SIM count.
     */
    fun addRequestsState(statusSnapshot: StatusSnapshot, context: Context) {

        statusSnapshot.actSimCount = NetworkUtil.getActiveSimCount(context)
    }

    fun addOsName(statusSnapshot: StatusSnapshot) {

        statusSnapshot.osName = "android"
    }

    fun addOsVersion(statusSnapshot: StatusSnapshot) {

        statusSnapshot.osVersion = Build.VERSION.RELEASE
    }

    fun addApiVersion(statusSnapshot: StatusSnapshot) {

        // Serialized, but excluded from equals and hashCode.
        statusSnapshot.apiVersion = Build.VERSION.SDK_INT
    }

    /**
     * From N_MR1 onward it reads the global DEVICE_NAME setting, which can be null and then drops
     * the key from the JSON. Earlier versions get "". A thrown exception leaves the field null.
     */
    fun addDeviceName(statusSnapshot: StatusSnapshot, context: Context) {

        try {
            statusSnapshot.deviceName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun addLocale(statusSnapshot: StatusSnapshot) {

        statusSnapshot.locale = SdkUtils.getLocale()
    }

    /**
     * Fills the two memory strings, not battery data. They are excluded from equals, so memory
     * changes alone never defeat duplicate suppression.
     */
    fun addBatteryInfo(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.appMemState = BluetoothSupport.utils.getMemoryUsageString()
        batterySnapshot.deviceMemState = BluetoothSupport.utils.getUsedMemoryString(context)
    }

    /**
     * Sets the Wi-Fi connected flag, SSID and BSSID from NetworkUtil; a null SSID or BSSID drops
     * its key from the JSON.
     */
    fun addConnectivityInfo(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.wifiConnected =
            NetworkUtil.isWifiConnectedWithNetwork(context).toInt()
        batterySnapshot.wifiSsid = NetworkUtil.getWifiSsid(context)
        batterySnapshot.wifiBssid = NetworkUtil.getWifiBssid(context)
    }

    /**
     * Sets standbyBucket to the name returned for the app's standby bucket.
     */
    fun addPowerSaverState(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.standbyBucket =
            BluetoothSupport.utils.getAppStandbyBucketName(context)

    }

    /**
     * Copies the platform name and version from brandsDeviceManager.buildInfo into uiName and
     * uiVersion.
     */
    fun addVersionInfo(batterySnapshot: StatusSnapshot, context: Context) {


        val buildInfo = ServiceLocator.instance.brandsDeviceManager.buildInfo
        batterySnapshot.uiName = buildInfo.platformName
        batterySnapshot.uiVersion = buildInfo.version
    }

    /**
     * Three outcomes are possible. The setting's value when present; -1 when the setting is
     * missing, caught by the inner try; and the field's prior value, 0 on a fresh snapshot, when
     * any other exception reaches the outer catch.
     */
    fun addDataRoamingState(statusSnapshot: StatusSnapshot, context: Context) {

        try {

            var dataRoaming = -1

            try {
                dataRoaming =
                    Settings.Global.getInt(context.contentResolver, Settings.Global.DATA_ROAMING)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            statusSnapshot.dataRoaming = dataRoaming

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * notifPermission is set first, so it survives a later failure. From O onward, each of the two
     * channels found by id is 1 unless its importance is IMPORTANCE_NONE, which gives 0. A channel
     * that is not found keeps -1.
     */
    fun addNotificationChannelState(statusSnapshot: StatusSnapshot, context: Context) {


        try {

            val hasPermission = NotificationManagerCompat.from(context).areNotificationsEnabled()

            statusSnapshot.notifPermission = hasPermission.toInt()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The cast is to a non-null type, so a null service throws here; the outer catch
                // absorbs it and leaves both channel fields at -1.
                val notificationManager: NotificationManager? =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                var channel: NotificationChannel? = notificationManager
                    ?.getNotificationChannel("com.pririvia.app.channel.id.alert")

                if (channel != null) {

                    var channelImportance: Int? = channel.importance
                    val isEnabled = channelImportance != NotificationManager.IMPORTANCE_NONE

                    statusSnapshot.alertChannel = isEnabled.toInt()
                }

                // The same variable is reused for the second lookup, so the foreground result
                // never mixes with the alert one.
                channel = notificationManager
                    ?.getNotificationChannel("com.pririvia.app.channel.id.foreground")

                if (channel != null) {
                    val channelImportance: Int? = channel.importance
                    val isEnabled = channelImportance != NotificationManager.IMPORTANCE_NONE

                    statusSnapshot.fgChannel = isEnabled.toInt()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets batteryLevel from the battery percentage, not Wi-Fi state.
     */
    fun addWifiState(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.batteryLevel = BluetoothSupport.utils.getBatteryPercent(context)
    }

    /**
     * Sets charging from the charging state.
     */
    fun addBluetoothState(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.charging = BluetoothSupport.utils.getChargingState(context)
    }

    /**
     * Sets chargingType from the plug type.
     */
    fun addNetworkState(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.chargingType = BluetoothSupport.utils.getPlugType(context)
    }

    /**
     * Sets gplsVersion from getPlayServicesVersion.
     */
    fun addNetworkInfo(batterySnapshot: StatusSnapshot, context: Context) {
        batterySnapshot.gplsVersion = BluetoothSupport.utils.getPlayServicesVersion(context)
    }

    /**
     * Sets appLock from buildInfo's app-lock value.
     */
    fun addSpeedState(snapshot: StatusSnapshot) {
        snapshot.appLock = ServiceLocator.instance.brandsDeviceManager.buildInfo.getAppLockValue().getVal()
    }

    /**
     * Sets autoStart from buildInfo's auto-start value.
     */
    fun addPlatformStatus(snapshot: StatusSnapshot) {
        snapshot.autoStart = ServiceLocator.instance.brandsDeviceManager.buildInfo.getAutoStartValue().getVal()
    }



    /**
     * The listener callback; it passes the updated lists straight to reportStatus, so every gate
     * and the duplicate window apply.
     */
    override fun onUnitsUpdated(
        settings: List<ComplianceSettingsUnit>,
        permissions: List<CompliancePermissionUnit>
    ) {

        reportStatus(settings, permissions)
    }


    /**
     * The order of steps is: gate checks, build, duplicate check, log, then record. Nothing is
     * built when a gate fails.
     */
    fun reportStatus(
        settingsUnits: List<ComplianceSettingsUnit>,
        permissionUnits: List<CompliancePermissionUnit>
    ) {


        if (!SdkState.isUserLoggedIn()) {
            return
        }

        if (!DeviceInfo2.getInstance().isReportingEnabled) {
            return
        }

        // Built before the duplicate check, so every call that passes the gates queries the
        // device, even one that ends up skipped.
        val statusSnapshot = buildSnapshot(settingsUnits, permissionUnits);

        val currTime = clock.currentTimeMillis()

        // An unchanged snapshot is not sent again within one second of the last report
        if ((currTime - lastReportTime) <= 1000 && lastSnapshot != null) {

            // Example: last report at 10,000 ms. An equal snapshot at 10,800 is skipped, an equal
            // one at 11,001 is sent, and a different one at 10,500 is sent. A skip leaves
            // lastReportTime alone, so the window counts from the last sent report.
            if (lastSnapshot!!.equals(statusSnapshot)) {
                return
            }
        }

        // If logMessage throws, the stored state below is not updated and the exception reaches
        // the caller.
        PingManager.getInstance().logMessage(
            PingManager.EventType.app_periodic_status,
            StatusSnapshot.serialize(statusSnapshot)
        )

        lastSnapshot = statusSnapshot;
        // Reads the clock again after logging rather than reusing currTime, so the window starts
        // when logging finished.
        lastReportTime = clock.currentTimeMillis()
    }

    /**
     * Builds from the registry's current units with no login or reporting gate and no duplicate
     * check. It leaves lastSnapshot and lastReportTime unchanged.
     */
    fun toJson(): String {

        val settingsUnits = ComplianceRegistry.getInstance().settingsUnits
        val permissionUnits = ComplianceRegistry.getInstance().permissionUnits

        return StatusSnapshot.serialize(
            buildSnapshot(settingsUnits, permissionUnits)
        )
    }

    /**
     * A drive's start (the Transition API's in-vehicle enter): the registry's snapshot is logged
     * as any other report and posted as the trip-start status.
     */
    fun reportTripStart() {
        // Goes through reportStatus, so the log entry can be suppressed by the gates or the
        // one-second window.
        reportStatusFromRegistry()
        // Runs whether or not the snapshot above was logged: it sends "trip_start" with a null
        // payload on a new JSON request.
        SystemStatusApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON)).sendStatus("trip_start", null)
    }

    /**
     * Pulls the registry's current setting and permission units and hands them to reportStatus.
     */
    fun reportStatusFromRegistry() {

        val settingsUnits = ComplianceRegistry.getInstance().settingsUnits
        val permissionUnits = ComplianceRegistry.getInstance().permissionUnits
        reportStatus(settingsUnits, permissionUnits)
    }
}
