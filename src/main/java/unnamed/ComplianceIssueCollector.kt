/*
 * Collects misconfigured permissions, settings and app-level conditions into one sorted list of
 * Alert values and publishes it. The collector registers with the compliance monitor when it is
 * built. reset asks the monitor for a fresh report. Each onUnitsUpdated callback then builds a new
 * list from permissions, then settings, then app checks. It uses a single ALL_IS_OK alert when
 * nothing was found, sorts the list by type value and pushes it to updates. Because updates is a
 * BehaviorSubject, a subscriber to getImageStates receives the latest list at once.
 */
package unnamed

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import com.pririvia.sdk.ValraZoSDK
import com.pririvia.sdk.compliance.ComplianceMonitorListener
import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit.SettingsType
import unnamed.Alert.IssueType

class ComplianceIssueCollector(val context: Context) : ImageStateSource, ComplianceMonitorListener {
    /**
     * Replays only the most recent list to new subscribers, and holds nothing until the first
     * onUnitsUpdated call.
     */
    val updates: BehaviorSubject<List<Alert>> = BehaviorSubject.create()
    /**
     * Read once at construction, so later config changes do not reach the branches that use
     * appSettings. The app lock and autostart branches of isIssueActive read the config again on
     * every call.
     */
    val appSettings: ProtectionSettings = AppContainer.instance.configRepository.config.compliance

    init {
        // Registration happens inside the constructor, so callbacks can arrive before anyone
        // subscribes; the BehaviorSubject keeps the last result for later subscribers.
        ValraZoSDK.getComplianceMonitor().addListener(this)
    }

    override fun getImageStates(): Observable<List<Alert>> {
        return updates
    }

    override fun reset() {
        // Does not clear updates; the refreshed list arrives later through onUnitsUpdated.
        ValraZoSDK.getComplianceMonitor().requestUnitsUpdate()
    }

    /**
     * Gates settings alerts on configuration. App lock counts only when the build info reports
     * APP_UNLOCKED and its alert is enabled. Autostart counts only when the state is OFF and its
     * alert is enabled. Any type not listed is always active.
     */
    fun isIssueActive(type: Alert.IssueType): Boolean {
        return when (type) {
            IssueType.OS_VERSION_NOT_SUPPORTED -> appSettings.unsupportedOs.alertEnabled
            IssueType.AIRPLANE_MODE -> appSettings.airplaneMode.alertEnabled
            IssueType.MOBILE_DATA_DISABLED -> appSettings.cellData.alertEnabled
            IssueType.APP_LOCK_DISABLED -> AppContainer.instance.buildInfo.appLockState == AppBuildInfo.AppLockState.APP_UNLOCKED
                    && AppContainer.instance.configRepository.config.compliance.appLock.alertEnabled
            IssueType.AUTOSTART_DISABLED -> AppContainer.instance.buildInfo.autostartState == AppBuildInfo.AutostartState.OFF
                    && AppContainer.instance.configRepository.config.compliance.autoStart.alertEnabled
            else -> true
        }
    }

    /**
     * Returns null for settings types with no alert, and addSettingsIssues then drops that unit.
     */
    fun toIssueType(
        type: SettingsType
    ): Alert.IssueType? {
        return when (type) {
            SettingsType.LOCATION_SERVICES_HIGH_ACCURACY -> IssueType.LOCATION_DISABLED
            SettingsType.POWER_SAVING_MODE -> IssueType.POWER_SAVE_MODE
            SettingsType.WIFI -> IssueType.WIFI_DISABLED
            SettingsType.WIFI_SCAN -> IssueType.WIFI_SCAN_DISABLED
            SettingsType.BACKGROUND_DATA_USE_RESTRICTION -> IssueType.BACK_GROUND_DATA_RESTRICTION
            SettingsType.BATTERY_OPTIMIZATION -> IssueType.BATTERY_OPTIMIZATION_MODE
            SettingsType.BLUETOOTH -> IssueType.BT_DISABLED
            SettingsType.MOBILE_DATA -> IssueType.MOBILE_DATA_DISABLED
            SettingsType.AIRPLANE_MODE -> IssueType.AIRPLANE_MODE
            SettingsType.NOT_SUPPORTED_OS -> IssueType.OS_VERSION_NOT_SUPPORTED
            SettingsType.APP_LOCK_MODE -> IssueType.APP_LOCK_DISABLED
            SettingsType.AUTOSTART_MODE -> IssueType.AUTOSTART_DISABLED
            else -> null
        }
    }

    override fun onUnitsUpdated(settings: List<ComplianceSettingsUnit>, permissions: List<CompliancePermissionUnit>) {
        val issueCollection: MutableList<Alert> = ArrayList<Alert>()
        addPermissionIssues(issueCollection, permissions)
        addSettingsIssues(issueCollection, settings)
        addAppIssues(issueCollection)
        if (issueCollection.isEmpty()) {
            issueCollection.add(Alert(IssueType.ALL_IS_OK))
        }
        // Orders ascending by type.value: alerts with values 7 and 3 end up as 3, then 7.
        issueCollection.sortWith { o1, o2 -> compareSeverity(o1, o2) }
        updates.onNext(issueCollection)
    }

    /**
     * Adds at most one permission alert, because the first misconfigured unit decides and the loop
     * breaks. For example, [fine, AUTO_RESET misconfigured, other misconfigured] yields only
     * AUTO_RESET_PERMISSION.
     */
    fun addPermissionIssues(issueCollection: MutableList<Alert>, compliancePermissionUnits: List<CompliancePermissionUnit>) {
        for (permissionUnit in compliancePermissionUnits) {
            if (permissionUnit.isMisconfigured) {
                if (permissionUnit.getType() === CompliancePermissionUnit.PermissionType.AUTO_RESET_PERMISSIONS) {
                    issueCollection.add(Alert(IssueType.AUTO_RESET_PERMISSION))
                } else {
                    issueCollection.add(Alert(IssueType.MANDATORY_PERMISSION))
                }
                break
            }
        }
    }

    /**
     * Adds one alert per misconfigured unit that maps to a type and passes isIssueActive. Two
     * units mapping to the same type give two alerts.
     */
    fun addSettingsIssues(issueCollection: MutableList<Alert>, complianceSettingsUnits: List<ComplianceSettingsUnit>) {
        for (settingUnit in complianceSettingsUnits) {
            if (settingUnit.isMisconfigured) {
                val issueType = toIssueType(settingUnit.getType())
                if (issueType != null && isIssueActive(issueType)) {
                    issueCollection.add(Alert(issueType))
                }
            }
        }
    }

    fun addAppIssues(issueCollection: MutableList<Alert>) {
        if (isNotificationsDisabled) {
            issueCollection.add(Alert(IssueType.NOTIFICATIONS_DISABLED))
        }
        if (isNewVersionAvailable) {
            issueCollection.add(Alert(IssueType.NEW_APP_VERSION))
        }
    }

    val isNotificationsDisabled: Boolean
        get() = !LocationUtils.areNotificationsEnabled(context)

    /**
     * Reports true whenever CachedSettingsStore.isLoaded() returns true.
     */
    val isNewVersionAvailable: Boolean
        get() = CachedSettingsStore.isLoaded()

    companion object {
        // Negative when first has the smaller type value, zero when the values are equal.
        fun compareSeverity(first: Alert, second: Alert): Int {
            return first.type.value - second.type.value
        }
    }
}
