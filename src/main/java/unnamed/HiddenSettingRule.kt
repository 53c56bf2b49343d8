package unnamed

import com.pririvia.sdk.compliance.ComplianceSettingsUnit

/**
 * Background data restriction, a setting hidden deep in the system settings.
 */
class HiddenSettingRule : SettingRule(
    CriticalPropertyType.Bg_Data_Restriction,
    ComplianceSettingsUnit.SettingsType.BACKGROUND_DATA_USE_RESTRICTION
)
