package unnamed

/**
 * Wi-Fi helpers for the car connection flow. Networks without a usable name (hidden, or not
 * readable without location permission) cannot be shown to the user and are ignored.
 */
class WifiUtils {

    fun isIgnoredNetwork(ssid: String?, bssid: String?): Boolean {
        val name = ssid?.trim('"')
        return name.isNullOrEmpty() || name == UNKNOWN_SSID || bssid == NO_BSSID
    }

    companion object {
        /** What Android reports when the SSID cannot be read. */
        const val UNKNOWN_SSID = "<unknown ssid>"

        /** What Android reports when the BSSID cannot be read. */
        const val NO_BSSID = "02:00:00:00:00:00"
    }
}
