package unnamed

import android.content.Context
import android.location.LocationManager

/**
 * The device's location service as the screens read it: current is the system LocationManager
 * (null where the device has none).
 */
class LocationSource(private val context: Context) {

    val current: LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
}
