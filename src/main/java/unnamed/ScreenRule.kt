/*
 * Survey rule for TripSettingsRule that ignores the given settings and permissions and relies
 * entirely on SurveyManager.shouldShowSurvey, using the context from AppContainer.
 */
package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

/**
 * Survey screen rule
 *
 */

class ScreenRule : TripSettingsRule(
    CriticalPropertyType.Survey
) {
    override fun matches(
        settings: List<ComplianceSettingsUnit>,
        permissions: List<CompliancePermissionUnit>
    ): Boolean {
        return SurveyManager.shouldShowSurvey(AppContainer.getInstance().getContext())
    }

}
