package unnamed

import com.google.gson.stream.JsonWriter

/**
 * A connectivity change during a trip: network status ("0" offline, "1" connected, "2" on Wi-Fi)
 * and, on Wi-Fi, the network's SSID and BSSID.
 */
class ConnectivityEvent(
    type: String,
    ts: Long,
    timing: String,
    sessionType: String,
    val network: String?,
    val ssid: String?,
    val bssid: String?,
    val mac: String?,
) : BaseReport(type, ts, timing, sessionType) {

    constructor(type: String, ts: Long, timing: String, sessionType: String, network: String?, wifi: WifiInfoWrapper) :
        this(type, ts, timing, sessionType, network, wifi.getSsid(), wifi.getBssid(), null)

    /** Same network: same BSSID, or the same SSID when neither has a BSSID. */
    fun sameNetwork(other: ConnectivityEvent?): Boolean {
        if (other == null) return false
        return if (!bssid.isNullOrEmpty() || !other.bssid.isNullOrEmpty()) bssid == other.bssid else ssid == other.ssid
    }

    override fun writeJson(writer: JsonWriter) {
        super.writeJson(writer)
        writer.name("network").value(network)
        writer.name("ssid").value(ssid)
        writer.name("bssid").value(bssid)
        writer.name("mac").value(mac)
    }
}
