package unnamed

import android.content.Context

/**
 * Moves the geofences along with a detected trip: once the trip has covered more than the
 * geofence config's slc threshold, the fences are placed again around the current position
 * (GeoFenceUpdates.onSpeedDetectEnd), once per trip detection.
 */
class GeoTracker {
    private var updateSent = false

    /**
     * tripDistanceMiles is the distance the detection has accumulated so far; point and time are
     * the newest fix and when it arrived.
     */
    fun update(context: Context, tripDistanceMiles: Float, point: GeoPoint, time: Long) {
        if (updateSent) return
        val thresholdMeters = ServiceLocator3.configController.config.tripDetection.geofenceConfig.slcThreshold
        val coveredMeters = tripDistanceMiles * METERS_PER_MILE
        if (coveredMeters > thresholdMeters) {
            updateSent = true
            PingManager.instance.logMessage(PingManager.EventType.debug, "geo trk - moved ${coveredMeters.toLong()} m at $time")
            GeoFenceUpdates.onSpeedDetectEnd(context, point)
        }
    }

    companion object {
        private const val METERS_PER_MILE = 1609.344f
    }
}
