package com.pririvia.sdk;

/**
 * Interface that allows to get SDK setup result notification as well as an error status
 */
public interface SetupResultListener {

    /**
     * Reason passed to onResult together with its success flag.
     */
    enum SetupStatus {
        NoError,
        DriverGuidVerificationFailed,
        DriverGuidRegistrationFailed,
        UnableToSwitchDriver,
        KeyfileVerificationFailed,
    }

    /**
     * Notifies on setup result
     * @param success tells whether SDK was setup successfully or not
     */
    void onResult(boolean success, SetupStatus status);
}
