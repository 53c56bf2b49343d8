package unnamed

import com.pririvia.core.driving.TripRecorderService
import com.pririvia.simulation.SimTripRecorderService

/**
 * Teardown after a recording session: the wake locks the recording services were started with
 * (WakefulIntentService.startWakeful) are released, so the CPU is no longer held for them.
 */
object ServiceCleanup {

    @JvmStatic
    fun stopServices() {
        val helper = ServiceHelper.getInstance()
        helper.releaseWakeLock(TripRecorderService::class.java.canonicalName)
        helper.releaseWakeLock(SimTripRecorderService::class.java.canonicalName)
    }
}
