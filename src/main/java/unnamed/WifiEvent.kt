package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import com.google.gson.annotations.SerializedName

/**
 * A Wi-Fi change outside trips (radio on/off, with the network connected at that moment), queued
 * in WifiStore for the Wi-Fi data upload.
 */
class WifiEvent(
    session: SessionEvent.EventType,
    reason: SessionEvent.SessionType,
    timestamp: Long,
    @SerializedName("ssid") val ssid: String?,
    @SerializedName("bssid") val bssid: String?,
    @SerializedName("wifi_state") val wifiState: Int,
) : SessionEvent() {

    init {
        this.timestamp = timestamp
        this.sessionType = session.value
        this.reason = reason.value
        this.tripId = ""
    }

    companion object {
        /** The change to wifiState (WifiManager.WIFI_STATE_*), with the current connection. */
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun current(context: Context, wifiState: Int): WifiEvent {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val info = try { wm?.connectionInfo } catch (e: SecurityException) { null }
            val connected = info != null && info.networkId != -1
            return WifiEvent(
                SessionEvent.EventType.idle,
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) SessionEvent.SessionType.connect else SessionEvent.SessionType.disconnect,
                System.currentTimeMillis(),
                if (connected) info?.ssid else null,
                if (connected) info?.bssid else null,
                wifiState,
            )
        }
    }
}
