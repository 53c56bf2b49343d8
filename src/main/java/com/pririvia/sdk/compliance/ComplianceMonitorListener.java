package com.pririvia.sdk.compliance;

import java.util.List;

/**
 * Interface for receiving updates on compliance settings and permissions changes.
 * </p>
 * Implement this interface to be notified whenever there is an update to the compliance units.
 */
public interface ComplianceMonitorListener {
    /**
     * Settings units and permission units arrive together in one call, as two separate lists.
     */
    void onUnitsUpdated(List<ComplianceSettingsUnit> settingsUnits, List<CompliancePermissionUnit> permissionUnits);
}
