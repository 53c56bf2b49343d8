/*
 * Turns trip and network events into connectivity reports for an EventSink. Trip start and end
 * each send one event, and each local NETWORK_STATE broadcast received between start() and stop()
 * sends one with timing "changed". Every event records the clock time, timing label, session type,
 * a status code and the wrapped Wi-Fi info.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class LocationEventReporter(private val context: Context, private val config: ConfigSettings, private val listener: EventSink) : TripLifecycleControl {
    private val sessionInfo = Clock.getInstance()

    /**
     * Each broadcast sends a connectivity event with timing "changed". The receiver is registered
     * in start() and removed in stop().
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
         override fun onReceive(context: Context, intent: Intent) {
             listener.onStateChanged(listOf(this@LocationEventReporter.buildEvent("trip", "changed")))
         }
     }

    private fun buildEvent(sessionType: String, timing: String) : BaseReport {
        val info = NetworkUtil.getWifiConnectionInfo(context)
        // Wi-Fi info takes priority: present gives "2" without checking connectivity, otherwise
        // connected gives "1" and offline gives "0".
        val status = if (info != null) "2" else if (NetworkUtil.isNetworkConnected(context)) "1" else "0"
        return ConnectivityEvent("connectivity", sessionInfo.now(), timing, sessionType, status, WifiInfoWrapper(info))
    }

    private fun registerReceiver() {
        // Only broadcasts sent through LocalBroadcastManager in this process with this exact
        // action reach the receiver.
        val filter = IntentFilter("com.pririvia.sdk.NETWORK_STATE")
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    private fun unregisterReceiver() {
        // Removing a receiver that was never registered can throw; swallowing it lets stop() run
        // before any start().
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    private fun sendEvent(sessionType: String, timing: String) {
        listener.onStateChanged(listOf(buildEvent(sessionType, timing)))
    }

    override fun stop() {
        unregisterReceiver()
    }

    override fun onTripEnd() {
        sendEvent("trip", "end")
    }

    override fun onTripStart() {
        sendEvent("trip", "start")
    }

    /**
     * Until this is called, network changes produce no events; trip start and end still report.
     */
    override fun start() {
        registerReceiver()
    }
}
