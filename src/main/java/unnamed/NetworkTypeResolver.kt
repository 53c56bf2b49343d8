/*
 * Maps the active network's transports to a short name. Wi-Fi is checked before cellular, and
 * cellular before ethernet, so a network with several transports takes the first match.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Names the current network for upload logs: "wifi", "cellular", "ethernet", "other" or "none". */
object NetworkTypeResolver {

    fun getNetworkTypeName(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        // No active network, or one the system reports no capabilities for, gives "none", the same
        // as a missing ConnectivityManager.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
