package com.pririvia.sdk.compliance;

import com.pririvia.core.compliance.BaseComplianceUnit;

/**
 * Represents a unit of compliance permission with specific permission types and their state.
 * </p>
 * Each CompliancePermissionUnit contains a type of permission and whether that permission is currently enabled.
 */
public class CompliancePermissionUnit extends BaseComplianceUnit<CompliancePermissionUnit.PermissionType> {
    /**
     * Type and enabled flag are passed unchanged to BaseComplianceUnit; this class adds only the
     * PermissionType enum.
     */
    public CompliancePermissionUnit(PermissionType type, boolean enabled) {
        super(type, enabled);
    }

    public enum PermissionType {
        LOCATION_ALWAYS,
        PHONE_USE,
        USER_ACTIVITY_RECOGNITION,
        AUTO_RESET_PERMISSIONS,
        PRECISE_LOCATION,
        NEAR_BY_DEVICES
    }
}
