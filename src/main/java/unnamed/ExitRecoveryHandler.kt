package unnamed

import android.content.Context

/**
 * Runs when the process was started again in the background (a receiver, worker or push woke
 * it): trip detection is re-registered so the SDK keeps detecting trips after the restart.
 */
class ExitRecoveryHandler private constructor() {
    fun handleAppExit(context: Context) {
        if (SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn() && SdkUtils.isBgActivityEnabled()) {
            TransitionDetection.restart(context)
        }
    }

    companion object {
        @JvmStatic
        val instance: ExitRecoveryHandler by lazy { ExitRecoveryHandler() }
    }
}
