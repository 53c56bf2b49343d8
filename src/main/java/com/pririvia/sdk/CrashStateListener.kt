package com.pririvia.sdk

import com.pririvia.sdk.model.crash.CrashDescriptor

/**
 * onCrashStatusUpdated has an empty default body, so implementers only have to provide
 * onCrashDetected.
 */
interface CrashStateListener {
    /**
     * Called when a new crash is detected.
     *
     * @param crash the detected crash.
     */
    fun onCrashDetected(crash: CrashDescriptor)

    /**
     * Called when there is an update on the crash.
     *
     * @param crash the updated crash.
     */
    fun onCrashStatusUpdated(crash: CrashDescriptor) {}
}
