package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

/**
 * Power saving mode rule; compliant only when the base rule passes and the battery level is above 15.
 */
class PowerSavingModeCompliance : SettingRule(
    CriticalPropertyType.PSM,
    ComplianceSettingsUnit.SettingsType.POWER_SAVING_MODE
) {

    /**
     * Battery is read only when the base setting rule already passes; otherwise the result is
     * false.
     */
    override fun isCompliant(
        settings: List<ComplianceSettingsUnit>,
        permissions: List<CompliancePermissionUnit>
    ): Boolean {
        if (super.isCompliant(settings, permissions))
            // The level is converted with toInt() before a strict comparison, so a level of
            // exactly 15 is non-compliant.
            return (BluetoothSupport.utils.getBatteryLevel(AppContainer.getInstance().appContext).toInt() > 15)

        return false
    }
}
