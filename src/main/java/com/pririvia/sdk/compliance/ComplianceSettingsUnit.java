package com.pririvia.sdk.compliance;

import com.pririvia.core.compliance.BaseComplianceUnit;

/**
 * Represents a unit of compliance settings with specific types and their state.
 * </p>
 * Each ComplianceSettingsUnit contains a type of setting and whether that setting is currently enabled.
 */
public class ComplianceSettingsUnit extends BaseComplianceUnit<ComplianceSettingsUnit.SettingsType> {
    /**
     * Type and enabled flag are passed unchanged to BaseComplianceUnit; only the SettingsType enum
     * is added here.
     */
    public ComplianceSettingsUnit(SettingsType type, boolean enabled) {
        super(type, enabled);
    }

    public enum SettingsType {
        LOCATION_SERVICES_HIGH_ACCURACY,
        WIFI,
        MOBILE_DATA,
        BLUETOOTH,
        POWER_SAVING_MODE,
        BATTERY_OPTIMIZATION,
        BACKGROUND_DATA_USE_RESTRICTION,
        WIFI_SCAN,
        BACKGROUND_RESTRICTION,
        AIRPLANE_MODE,
        NOT_SUPPORTED_OS,
        APP_LOCK_MODE,
        /**
         * The trailing comma after the last constant is legal Java.
         */
        AUTOSTART_MODE,
    }
}
