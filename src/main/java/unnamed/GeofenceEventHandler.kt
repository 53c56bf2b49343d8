package unnamed

import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence as Fence
import com.google.android.gms.location.GeofencingEvent
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles a geofence transition from Play services: leaving one of the SDK's fences means the
 * device is moving away from where it stopped, so trip detection starts (reason GEO).
 */
object GeofenceEventHandler {

    @JvmStatic
    fun handle(context: Context, intent: Intent) {
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) {
            PingManager.getInstance().logMessage(PingManager.EventType.geofence_event, "error ${event.errorCode}")
            return
        }
        val ids = JSONArray()
        event.triggeringGeofences?.forEach { ids.put(it.requestId) }
        val details = JSONObject()
            .put("transition", event.geofenceTransition)
            .put("ids", ids)
        event.triggeringLocation?.let { details.put("loc", "${it.latitude},${it.longitude}") }
        PingManager.getInstance().logMessage(PingManager.EventType.geofence_event, details.toString())

        if (event.geofenceTransition == Fence.GEOFENCE_TRANSITION_EXIT) {
            GeoEventFilter.instance.onHandled()
            TripRecordingManager.getInstance().tryStartRecording(TripContext.TripReason.GEO, null, context)
        }
    }
}
