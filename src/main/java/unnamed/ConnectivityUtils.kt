/*
 * Reports whether the active network claims internet access, using the app container's context or
 * a given one.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Whether the device has a usable network connection now.
 */
object ConnectivityUtils {

    @JvmStatic
    fun isConnected(): Boolean = isConnected(AppContainer.getInstance().getContext())

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        // A null context, a missing service, no active network or no capabilities each give false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        // The INTERNET capability says the network claims internet access, not that access was
        // verified.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
