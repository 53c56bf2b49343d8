package unnamed

import com.pririvia.sdk.model.crash.ConfirmStatus
import com.pririvia.sdk.model.crash.CrashDescriptor

/**
 * Receives confirm status changes, a client status paired with a server flag, dismissal and crash
 * descriptors.
 */
interface ConfirmCallback {
    fun onConfirmStatusChanged(status: ConfirmStatus)

    fun onConfirmResult(statusFromClient: ConfirmStatus,
                        statusFromServer: Boolean)

    fun onDismissed()

    fun onCrashEvent(crashRecord: CrashDescriptor)
}
