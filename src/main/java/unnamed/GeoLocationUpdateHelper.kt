package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Work of GeoFenceLocationUpdService: when the quick location fetch gave no usable fix, it asks
 * for fresh high-accuracy fixes until one is accurate enough (validMaxLocAccuracy), then sends the
 * geofence update of the requested type (1 app launch, 2 generic, 3 activation, 4 periodic) and
 * asks the service to stop. A start location that is already good enough is used directly.
 */
class GeoLocationUpdateHelper(private val callback: Callback) {

    interface Callback {
        fun onStopRequested()
        fun getContext(): Context
    }

    private var updateType = 0
    private var reason = "undef"
    private var locationCallback: LocationCallback? = null

    fun setUpdateType(type: Int) {
        updateType = type
    }

    fun start(startReason: String, lastKnownLocation: GeoPoint?) {
        reason = startReason
        if (lastKnownLocation != null && isAccurate(lastKnownLocation)) {
            deliver(lastKnownLocation)
        } else {
            requestFreshLocation()
        }
    }

    private fun maxAccuracy(): Long =
        ServiceLocator3.configController.config.tripDetection.geofenceConfig.validMaxLocAccuracy

    private fun isAccurate(point: GeoPoint): Boolean = point.accuracy > 0f && point.accuracy < maxAccuracy()

    @SuppressLint("MissingPermission")
    private fun requestFreshLocation() {
        val context = callback.getContext()
        if (!PermissionUtils.isFineAndCoarseGranted(context)) {
            PingManager.getInstance().logMessage(PingManager.EventType.polling_fetch_err, "geo upd service: no permission")
            callback.onStopRequested()
            return
        }
        val client = LocationServices.getFusedLocationProviderClient(context)
        val request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val cb = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val location = result.lastLocation ?: return
                val point = GeoPoint(location)
                if (isAccurate(point)) {
                    client.removeLocationUpdates(this)
                    locationCallback = null
                    deliver(point)
                }
            }
        }
        locationCallback = cb
        client.requestLocationUpdates(request, cb, Looper.getMainLooper())
    }

    private fun deliver(point: GeoPoint) {
        PingManager.getInstance().logMessage(PingManager.EventType.develop, "geo upd service: loc $point type $updateType")
        when (updateType) {
            1 -> GeoFenceUpdates.onAppLaunchLocation(point)
            2 -> GeoFenceUpdates.sendGenericUpdate(point, reason)
            3 -> GeoFenceUpdates.onActivationUpdate(point)
            else -> GeoFenceUpdates.sendUpdate(point, GeoFenceUpdates.GeoUpdateReason.PERIODIC)
        }
        callback.onStopRequested()
    }

    /** Stops waiting for a fix (the service is going away). */
    fun stop() {
        locationCallback?.let {
            LocationServices.getFusedLocationProviderClient(callback.getContext()).removeLocationUpdates(it)
        }
        locationCallback = null
    }
}
