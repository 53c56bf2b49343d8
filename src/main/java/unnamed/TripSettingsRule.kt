/*
 * Base class for rules tagged with a CriticalPropertyType that decide, from compliance settings
 * and permissions, whether they match.
 */
package unnamed

import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit

abstract class TripSettingsRule(val type: CriticalPropertyType) {

    abstract fun matches(settings: List<ComplianceSettingsUnit>, permissions: List<CompliancePermissionUnit>): Boolean

}
