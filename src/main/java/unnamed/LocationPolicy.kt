/*
 * Wraps the fused location client so that startUpdates and stopUpdates each take effect once per
 * state change. Both are guarded by the updating flag under the instance lock, so a repeated call
 * does nothing. The shared callback records every fix in last, which lastLocation returns. The
 * companion reads the platform providers directly and needs no instance.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Fused location updates for a trip at one of two settings from the algorithm parameters:
 * GPS_ACTIVE (high accuracy every active_interval_ms) and GPS_ACTIVE_PASSIVE (high accuracy every
 * passive_interval_ms); both take fixes other apps caused down to location_interval_ms. Every fix
 * goes to onLocation on the main looper.
 */
class LocationPolicy(
    private val context: Context,
    private val priority: LocationPriority,
    private val config: ConfigSettings,
    private val onLocation: (Location) -> Unit,
) {
    enum class LocationPriority { GPS_ACTIVE, GPS_ACTIVE_PASSIVE }

    /**
     * Created once per instance and used for both registering and removing updates.
     */
    private val client = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Null until the first result arrives; stopUpdates leaves it unchanged.
     */
    private var last: Location? = null
    private var updating = false

    /**
     * The same callback object is passed to request and remove, so removal matches the
     * registration. Batched fixes are handled in order, so last ends as the batch's final fix.
     */
    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            for (location in result.locations) {
                last = location
                onLocation(location)
            }
        }
    }

    private fun buildRequest(): LocationRequest {
        val params = config.algoParams
        // Only the regular interval depends on the priority; the fastest interval is the same for
        // both settings.
        val interval = if (priority == LocationPriority.GPS_ACTIVE) params.getActiveInterval() else params.getPassiveInterval()
        return LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(interval)
            .setFastestInterval(params.getLocationInterval())
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    fun startUpdates() {
        // A second start while registered would otherwise register the callback twice.
        if (updating) return
        try {
            client.requestLocationUpdates(buildRequest(), callback, Looper.getMainLooper())
            // Set only after the request call returns, so a refused request leaves updating false
            // and the next startUpdates tries again.
            updating = true
        } catch (e: SecurityException) {
            // Logs the refusal and returns without rethrowing; no fixes arrive.
            PingManager.getInstance().logMessage(PingManager.EventType.debug, "location updates refused: ${e.message}")
        }
    }

    @Synchronized
    fun stopUpdates() {
        if (!updating) return
        // Removes the registration made in startUpdates.
        client.removeLocationUpdates(callback)
        updating = false
    }

    /**
     * Does the same as stopUpdates; the instance can be started again afterwards.
     */
    fun release() {
        stopUpdates()
    }

    fun lastLocation(): Location? = last

    companion object {
        /** The newest last-known fix of the platform providers, or null (no permission or none). */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getLastLocation(context: Context): Location? {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
            var best: Location? = null
            // Only providers that are currently enabled are asked.
            for (provider in lm.getProviders(true)) {
                // A provider that refuses for lack of permission, or has no fix, is skipped.
                val location = try { lm.getLastKnownLocation(provider) } catch (e: SecurityException) { null } ?: continue
                // The newest timestamp wins; for example, fixes at 1000 and 2000 ms yield the 2000
                // one, and a tie keeps the earlier provider's fix.
                if (best == null || location.time > best.time) best = location
            }
            return best
        }
    }
}
