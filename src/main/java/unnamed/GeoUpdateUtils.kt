package unnamed

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

/**
 * Geofences work only with location on and background location granted.
 */
object GeoUpdateUtils {

    @JvmStatic
    fun isGeoUpdatedAllowed(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(lm) && PermissionUtils.isBackgroundPermissionGranted(context)
    }
}
