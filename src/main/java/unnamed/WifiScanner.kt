/*
 * Reports Wi-Fi scan results to the listener as WifiHotspotsReport events while it is started.
 * start and stop register and unregister the scan-results receiver, each only when Wi-Fi
 * collection is enabled in config, and trip start and end do nothing. The receiver keeps the last
 * reported results and their time, and drops a new scan that repeats the same SSIDs within five
 * seconds of the previous report.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock

class WifiScanner(private val context: Context, private val config: ConfigSettings, val listener: EventSink) : TripLifecycleControl {

    companion object

    private val tracker = Clock.getInstance()
    /**
     * Stays 0 and lastResults stays empty until the first report, so the first non-empty scan is
     * always reported.
     */
    private var lastScanTime: Long = 0
    private var lastResults: List<ScanResult> = ArrayList()

    private var scanReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // Broadcasts saying the results were not updated are ignored.
            if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val newResults = wm.scanResults
                // Skip results that repeat the previous scan's SSIDs within 5 seconds
                if (newResults.isNotEmpty() &&
                    (lastResults.isEmpty() || SystemClock.elapsedRealtime() - lastScanTime > 5000L || !sameSsids(lastResults, newResults))) {
                    // For example, a scan with identical SSIDs is reported 6000 ms after the last
                    // report but dropped at 3000 ms.
                    val report = WifiHotspotsReport(
                        "wifi_scan",
                        tracker.currentTimeMillis(),
                        "changed",
                        "trip",
                        newResults.map { WifiHotspotsReport.WifiHotspot(it) }
                    )
                    listener.onStateChanged(mutableListOf(report))
                    lastScanTime = tracker.elapsedRealtime()
                    lastResults = newResults
                }
            }
        }
    }

    /**
     * SSIDs are compared position by position, so the same networks in another order count as
     * changed, and a null SSID in the first list matches anything.
     */
    private fun sameSsids(l1: List<ScanResult>, l2: List<ScanResult>): Boolean {
        if (l1.size != l2.size) return false
        for (i in l1.indices) {
            val ssid1 = l1[i].SSID
            if (ssid1 != null && ssid1 != l2[i].SSID) return false
        }
        return true
    }

    fun startListening() {
        if (config.dataCollection.settings.wifi.enabled) {
            context.registerReceiver(scanReceiver, IntentFilter("android.net.wifi.SCAN_RESULTS"))
        }
    }

    fun stopListening() {
        if (config.dataCollection.settings.wifi.enabled) {
            // Android throws when unregistering a receiver that is not registered; that exception
            // is swallowed, so stop can follow a missing start or be repeated without failing.
            try { context.unregisterReceiver(scanReceiver) } catch (_: Exception) {}
        }
    }

    override fun onTripStart() {}

    override fun start() {
        startListening()
    }

    override fun stop() {
        stopListening()
    }

    override fun onTripEnd() {}
}
