package com.pririvia.sdk.compliance;

/**
 * Interface for monitoring and managing compliance settings and permissions.
 * </p>
 * Provides methods to listen for changes in compliance settings and permissions,
 * as well as to request updates on the current compliance status.
 */
public interface ComplianceMonitor {
    /**
     * Returns nothing; updated units are delivered through
     * ComplianceMonitorListener.onUnitsUpdated to registered listeners.
     */
    void requestUnitsUpdate();
    void addListener(ComplianceMonitorListener listener);
    void removeListener(ComplianceMonitorListener listener);
}
