package com.pririvia.sdk.model;

/**
 * The driver this device is registered for: the GUID passed to setup, the enrollment it belongs
 * to and when it was activated (milliseconds, 0 before activation).
 */
public class Driver {
    private final String guid;
    private final String enrollmentId;
    private final long activationTime;

    public Driver(String guid, String enrollmentId, long activationTime) {
        this.guid = guid;
        this.enrollmentId = enrollmentId;
        this.activationTime = activationTime;
    }

    public String getGuid() {
        return guid;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public long getActivationTime() {
        return activationTime;
    }
}
