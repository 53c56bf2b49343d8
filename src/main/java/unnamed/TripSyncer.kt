package unnamed

import android.location.Geocoder
import java.io.IOException
import java.util.Locale

/**
 * Keeps the app's trip list in step with the trips the SDK has stored.
 */
object TripSyncer {

    /**
     * Drops what the list screens hold from an earlier visit: the trips repository reloads its
     * snapshot, and its subscribers get the fresh list.
     */
    @JvmStatic
    fun release() {
        ServiceRegistry.dataLoader.refresh()
    }

    /**
     * The address of a trip's start or end point from the platform geocoder: street line,
     * locality, then district, region and country; null when no geocoder or no address is
     * available. Blocking: call it off the main thread.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun resolveAddress(latitude: Double, longitude: Double): AddressInfo? {
        if (!Geocoder.isPresent()) return null
        return try {
            val found = Geocoder(ServiceLocator3.appContext, Locale.getDefault())
                .getFromLocation(latitude, longitude, 1)
            val address = found?.firstOrNull() ?: return null
            val street = listOfNotNull(address.thoroughfare, address.subThoroughfare).joinToString(" ")
            AddressInfo(
                street.ifEmpty { address.getAddressLine(0) },
                address.locality,
                address.subAdminArea,
                address.adminArea,
                address.countryName
            )
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
