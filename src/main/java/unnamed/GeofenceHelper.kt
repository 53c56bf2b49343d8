/*
 * Registers and removes geofences through the location services client, with transitions delivered
 * as a broadcast to RecTrBroadcast. addGeofences builds the request and the PendingIntent, then
 * reports the outcome to a callback. It also keeps a stored failure count that each success resets
 * to 0, while removeGeofences only forwards its result. The synchronized methods lock the
 * companion only while the request is issued, not while the async listeners run.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.pririvia.core.driving.detection.geo.RecTrBroadcast

class GeofenceHelper {
    interface GeofenceCallback {
        fun onResult(success: Boolean, geofences: List<Geofence>, ex: Exception?)
    }

    interface GeofenceIdsCallback {

        fun onResult(success: Boolean, ids: List<String>, ex: Exception?)
    }

    companion object GeofenceCompanion {

        @SuppressLint("MissingPermission")
        @Synchronized
        fun addGeofences(
            geofences: List<Geofence>,
            context: Context,
            listener: GeofenceCallback
        ) {
            // With an empty list no request is made and the listener is never called.
            if (geofences.isNotEmpty()) {

                LocationServices.getGeofencingClient(context)
                    .addGeofences(GeofenceHelper.buildGeofencingRequest(geofences), GeofenceHelper.getGeofencePendingIntent(context))
                    .addOnSuccessListener {
                        CoreServices.storageManager.putInt(
                            "pref_geo_rqst_count", 0,
                            false
                        )
                        listener.onResult(
                            true, geofences,
                            null
                        )
                    }.addOnFailureListener {
                        // Each failure adds one to the stored count, e.g. 2 becomes 3, until a
                        // success writes 0 again.
                        val sp = CoreServices.storageManager
                        sp.putInt(
                            "pref_geo_rqst_count",
                            sp.getInt("pref_geo_rqst_count", 0) + 1, false
                        )
                        listener.onResult(false, geofences, it)
                    }
            }

        }

        private fun getGeofencePendingIntent(context: Context): PendingIntent {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
            // PendingIntent instead of creating a new one.
            val intent = Intent(context, RecTrBroadcast::class.java)
            intent.setAction("com.drvway.RECEIVE_GEOFENCE_TRANSITION")
            // API 31 and above also need FLAG_MUTABLE.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                )
            } else {
                PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

        }

        private fun buildGeofencingRequest(geofences: List<Geofence>): GeofencingRequest {
            return GeofencingRequest.Builder().apply {
                addGeofences(
                    geofences
                )
                // 0 sets no initial trigger flags, so a geofence the device is already inside does
                // not fire on registration.
                setInitialTrigger(0)
            }.build()
        }

        @Synchronized
        fun removeGeofences(
            ids: ArrayList<String>,
            context: Context?,
            listener: GeofenceIdsCallback?
        ) {
            // A null context throws here; a null listener just drops the result.
            LocationServices.getGeofencingClient(context!!)
                .removeGeofences(ids)
                .addOnSuccessListener {
                    listener?.onResult(true, ids, null)
                }.addOnFailureListener {
                    listener?.onResult(false, ids, it)
                }

        }
    }
}
