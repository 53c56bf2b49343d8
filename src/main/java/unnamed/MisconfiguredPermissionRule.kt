package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

/**
 *  Trip Settings Rule
 */
class MisconfiguredPermissionRule(type: CriticalPropertyType, private val matchingTypes: List<CompliancePermissionUnit.PermissionType>) : TripSettingsRule(type) {

    /**
     * Settings are ignored. Only permissions whose type is in matchingTypes count, and the first
     * misconfigured one returns true. Empty permissions or matchingTypes give false.
     */
    override fun matches(settings: List<ComplianceSettingsUnit>, permissions: List<CompliancePermissionUnit>): Boolean {

        // Matches when any permission of one of the matching types is misconfigured.
        for (permissionUnit in permissions) {

            if (matchingTypes.contains(permissionUnit.type)) {
                if (permissionUnit.isMisconfigured) {
                    return true
                }
            }
        }

        return false
    }

}
