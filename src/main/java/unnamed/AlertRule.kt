/*
 * A trip settings rule for the Rate_App property that matches whenever RateAppManager says the
 * rate prompt should show, ignoring settings and permissions.
 */
package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

class AlertRule : TripSettingsRule(CriticalPropertyType.Rate_App) {

    override fun matches(
        settings: List<ComplianceSettingsUnit>,
        permissions: List<CompliancePermissionUnit>
    ): Boolean {
        return RateAppManager.getInstance().shouldShowRatePrompt()

    }
}
