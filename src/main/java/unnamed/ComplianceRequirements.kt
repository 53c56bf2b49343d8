/*
 * Builds a fixed list of rules and runs every one of them once, at construction, against the
 * supplied setting and permission units. Each rule's pass/fail outcome is stored in results under
 * the rule's own CriticalPropertyType. Nothing is recomputed afterwards, so results reflects the
 * inputs only as they were when the object was created.
 */
package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.CompliancePermissionUnit.PermissionType
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

/*
 * Evaluates each compliance rule against the given settings and permissions
 */
class ComplianceRequirements(
    settings: List<ComplianceSettingsUnit>,
    permissions: List<CompliancePermissionUnit>
) {

  /**
   * If two rules report the same type, the later one in this list overwrites the earlier result,
   * because results is keyed by type.
   */
  private val rules = listOf(
      MisconfiguredPermissionRule(
          CriticalPropertyType.Permission_Mandatory,
          listOf(
              PermissionType.LOCATION_ALWAYS,
              PermissionType.PHONE_USE,
              PermissionType.USER_ACTIVITY_RECOGNITION,
              PermissionType.PRECISE_LOCATION,
              PermissionType.NEAR_BY_DEVICES
          )
      ),
      SettingRule(
          CriticalPropertyType.Battery_Optimization,
          ComplianceSettingsUnit.SettingsType.BATTERY_OPTIMIZATION
      ),
      SettingRule(
          CriticalPropertyType.Location_Services,
          ComplianceSettingsUnit.SettingsType.LOCATION_SERVICES_HIGH_ACCURACY
      ),
      HiddenSettingRule(),
      PowerSavingModeCompliance(),
      SettingRule(CriticalPropertyType.MobileData, ComplianceSettingsUnit.SettingsType.MOBILE_DATA),
      SettingRule(CriticalPropertyType.AppLock, ComplianceSettingsUnit.SettingsType.APP_LOCK_MODE),
      SettingRule(CriticalPropertyType.Autostart, ComplianceSettingsUnit.SettingsType.AUTOSTART_MODE),
      SettingRule(CriticalPropertyType.Wifi_Scanning, ComplianceSettingsUnit.SettingsType.WIFI_SCAN),
      SettingRule(CriticalPropertyType.Wifi, ComplianceSettingsUnit.SettingsType.WIFI),
      AutostartRule(),
      AlertRule(),
      ScreenRule(),
      MisconfiguredPermissionRule(
          CriticalPropertyType.AutoResetPermission,
          listOf(PermissionType.AUTO_RESET_PERMISSIONS)
      )
  )
  /**
   * A type with no rule is absent from the map, so a lookup on it returns null rather than false.
   */
  val results = hashMapOf<CriticalPropertyType, Boolean>()

  init {
    rules.forEach { result -> results[result.type] = result.matches(settings, permissions) }
  }

}
