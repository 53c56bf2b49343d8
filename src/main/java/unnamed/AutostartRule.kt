/*
 * Rule for the Notifications property that matches whenever the app's notifications are turned
 * off, ignoring the settings and permission lists it is given.
 */
package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

class AutostartRule : TripSettingsRule(CriticalPropertyType.Notifications) {
    // Applies while notifications are not enabled
    override fun matches(
        settings: List<ComplianceSettingsUnit>,
        permissions: List<CompliancePermissionUnit>
    ): Boolean {
        return !LocationUtils.areNotificationsEnabled(AppContainer.getInstance().getContext())
    }
}
