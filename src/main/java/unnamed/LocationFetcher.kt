/*
 * Gets the device location from the fused location provider and hands it to a callback, passing
 * null when permission is missing, the provider is off or the task fails. fetchLocation asks for a
 * fresh fix, while the companion's fetchBestLocation reads the last known location and
 * fetchLocationWithCallback wraps that result in a GeoPoint. Results from the provider arrive
 * later through task completion listeners, not on return.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import unnamed.PingManager.EventType

class LocationFetcher {

    private val cancellationSource = CancellationTokenSource()

    interface LocationCallback {
        fun onLocation(location: Location?)
    }

    @SuppressLint("MissingPermission")
    fun fetchLocation(context: Context, callback: LocationCallback){
        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        if (PermissionUtils.isFineAndCoarseGranted(context) &&
            BluetoothSupport.utils.isNetworkProviderEnabled(context)
        ) {
            // 100 is the Play Services priority value for high accuracy; a failed task is reported
            // as null rather than as an error, so callers must treat null as no fix.
            locationClient.getCurrentLocation(100, cancellationSource.token)
                .addOnCompleteListener {
                    if(it.isSuccessful){
                        callback.onLocation(it.result)
                    }else{
                        callback.onLocation(null)
                    }
                }
        }else{
            // In this branch the callback runs synchronously on the caller's thread before the
            // failure is logged, unlike the asynchronous success path.
            callback.onLocation(null)
            PingManager.instance.logMessage(EventType.develop, "fetch loc no perm or disabled")
            PingManager.instance.log(EventType.polling_fetch_err)
        }
    }

    interface WrappedLocationCallback {
        fun onWrappedLocation(location: GeoPoint?)
    }

    companion object {

        @SuppressLint("MissingPermission")
        fun fetchBestLocation(context: Context, result: LocationCallback) {
            var bestLocation: Location? = null
            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            // Permission is checked against the application context from ServiceLocator, not
            // against the context passed in.
            val locationPermission = PermissionUtils.isFineAndCoarseGranted(ServiceLocator.instance.appContext)
            if (locationPermission) {
                locationClient.lastLocation
                    .addOnCompleteListener {
                        if(it.isSuccessful){
                            bestLocation = it.result
                        }else{
                            bestLocation = null
                        }
                        // A successful lastLocation task can still carry a null result when no fix
                        // is cached, so null reaches the callback then too.
                        result.onLocation(bestLocation)
                    }
            }else{
                result.onLocation(null)
            }
        }

        @SuppressLint("MissingPermission")
        fun fetchLocationWithCallback(context: Context, result: WrappedLocationCallback) {
            fetchBestLocation(context, object : LocationCallback {
                override fun onLocation(location: Location?) {
                    if(location != null){
                        result.onWrappedLocation(GeoPoint(location))
                    }else{
                        result.onWrappedLocation(null)
                    }
                }
            })
        }
    }
}
