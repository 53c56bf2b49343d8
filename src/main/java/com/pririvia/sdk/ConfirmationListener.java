package com.pririvia.sdk;

import com.pririvia.sdk.model.crash.ConfirmStatus;

/**
 * Receives the server's answer to a crash confirmation sent through CrashDetector.confirmCrash.
 */
public interface ConfirmationListener {
    void onResult(ConfirmStatus status);
}
