package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

/**
 * Matches when the device setting [settingsType] is reported misconfigured.
 */
open class SettingRule(
    type: CriticalPropertyType,
    private val settingsType: ComplianceSettingsUnit.SettingsType
) : TripSettingsRule(type) {

    override fun matches(settings: List<ComplianceSettingsUnit>, permissions: List<CompliancePermissionUnit>): Boolean =
        isCompliant(settings, permissions)

    /**
     * True when a unit of [settingsType] is misconfigured; permissions are not consulted.
     */
    open fun isCompliant(settings: List<ComplianceSettingsUnit>, permissions: List<CompliancePermissionUnit>): Boolean =
        settings.any { it.type == settingsType && it.isMisconfigured }
}
