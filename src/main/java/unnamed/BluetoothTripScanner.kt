/*
 * Collects nearby Bluetooth devices around a trip and sends each result to the optional EventSink
 * as a one-item list. start() registers for ACL connect and disconnect broadcasts and begins a
 * repeating BLE scan on the main looper. onTripStart runs one classic scan and one BLE scan.
 * onTripEnd runs a block scan of both kinds, counted down by pendingScans and guarded by a 15 s
 * watchdog, and then tells the DoneListener. The running and blockScanActive flags gate
 * rescheduling and counting, and stop() undoes start() except for the block-scan state. Every scan
 * is skipped when PermissionUtils.isBackgroundLocationOnly returns false.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class BluetoothTripScanner(private val context: Context, private val config: ConfigSettings,
   private val listener: EventSink?, private val finishListener: DoneListener?) : TripLifecycleControl {
    /**
     * Runs the repeating on-demand BLE scan. stop(), finishBlockScanStep and both block-scan end
     * paths clear it.
     */
    private val scanHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the block-scan watchdog, on its own handler so it can be cancelled without
     * touching scheduled scans.
     */
    private val onBlockScanDone = Handler(Looper.getMainLooper())
    private val clock: Clock = Clock.getInstance()
    /**
     * Read by the on-demand runnable to decide whether to post itself again.
     */
    private val running = AtomicBoolean(false)
    /**
     * Set true by start() and false when a block scan ends. While it is false, finishBlockScanStep
     * ignores callbacks.
     */
    private val blockScanActive = AtomicBoolean(false)
    override fun stop() {
        // Cleared before callbacks are removed, so a runnable that is already executing does not
        // post a new one.
        running.set(false)
        unregisterAclReceiver()
        scanHandler.removeCallbacksAndMessages(null)
    }
    override fun onTripEnd() {
        startBlockScan()
    }
    override fun onTripStart() {
        reportScan("trip", "start")
    }
    override fun start() {
        registerAclReceiver()
        running.set(true)
        // start() must run before onTripEnd for the block scan's callbacks to be counted.
        // Otherwise only the watchdog ends the block scan.
        blockScanActive.set(true)
        scheduleOnDemandScan()
    }
    /**
     * Number of block-scan callbacks still outstanding; startBlockScan sets it to 2.
     */
    private val pendingScans = AtomicInteger(0)
    /**
     * Called once per finished block-scan callback. It is synchronized so the flag check, the
     * decrement and the cleanup happen as one step.
     */
    @Synchronized
    private fun finishBlockScanStep() {
        if (!blockScanActive.get()) return
        // Example: after pendingScans.set(2), the first callback leaves 1 and returns; the second
        // reaches 0 and finishes the block scan.
        if (pendingScans.decrementAndGet() != 0) return
        blockScanActive.set(false)
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "driving - end block scan")
        // Cancels the watchdog so the DoneListener is not called a second time.
        onBlockScanDone.removeCallbacksAndMessages(null)
        scanHandler.removeCallbacksAndMessages(null)
        if (finishListener != null) {
            finishListener.onDone()
        }
    }
    /**
     * Completion hook passed to the scan helpers. They call it after dispatching results, or at
     * once when the scan is skipped.
     */
    interface FinishCallback {
        fun onFinished()
    }
    /**
     * Trip-start report: a classic scan after 400 ms plus a BLE scan, with no completion tracking.
     */
    private fun reportScan(source: String, event: String) {
        scanClassicDevices(source, event, 400, null)
        scanBleDevices(source, event, null)
    }
    /**
     * Returns an empty list when nothing is stored or the stored string is empty. Otherwise Gson
     * parses the string with DeviceListTypeToken.
     */
    private fun getStoredDevices(): ArrayList<BluetoothDevice3> {
        val json: String? = ServiceLocator3.getStorageManager().getString("bt_d_c_n_lst", null)
        return if (json == null) ArrayList()
        else if (TextUtils.isEmpty(json)) ArrayList()
        else ServiceLocator3.getGson().fromJson(json, DeviceListTypeToken().type)
    }
    private val aclReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.getAction()
            // Reacts only to ACL connect and disconnect, and uses an 800 ms delay rather than the
            // 400 ms used at trip start and end.
            if (PermissionUtils.isBackgroundLocationOnly(context) &&
                (action == BluetoothDevice.ACTION_ACL_CONNECTED || action == BluetoothDevice.ACTION_ACL_DISCONNECTED))
                    scanClassicDevices("trip", "changed", 800, null)
        }
    }
    private fun registerAclReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        }
        // The registration is undone by unregisterAclReceiver in stop().
        this.context.registerReceiver(this.aclReceiver, intentFilter)
    }
    private fun scanBleDevices(source: String, event: String, callback: FinishCallback?) {
        val otherConfig: BleConfig = config.dataCollection.tripConfig.otherConfig
        // When BLE is disabled in config, Bluetooth is off or the permission check fails, the
        // callback still runs, so a block scan's count can reach zero.
        if (otherConfig.isEnabled &&
                BluetoothSupport.utils.isBluetoothEnabled() &&
                    PermissionUtils.isBackgroundLocationOnly(context)) {
            BluetoothDeviceScanner.INSTANCE.startScan(ServiceLocator3.appContext,
                TimeUnit.SECONDS.toMillis(otherConfig.durSec.toLong()),
                    object : BluetoothDeviceScanner.ScanResultListener {
                override fun onDevicesFound(devices: List<BluetoothDevice>) {
                    val list: ArrayList<BluetoothDevice3> = ArrayList(devices.size)
                    for (device: BluetoothDevice in devices) {
                        list.add(BluetoothDevice3(device))
                    }
                    // Only the devices this listener found are reported. Unlike the classic scan,
                    // no stored devices are merged in.
                    dispatchEvent(DeviceListPayload("bt_scan", clock.currentTimeMillis(), event, source, list))
                    callback?.onFinished()
                }
            })
        } else {
            callback?.onFinished()
        }
    }
    private fun scanClassicDevices(source: String, event: String, delay: Long, callback: FinishCallback?) {
        if (BluetoothSupport.utils.isBluetoothEnabled() &&
                PermissionUtils.isBackgroundLocationOnly(context)) {
            BluetoothDeviceFinder.getInstance().requestScanDelayed(this.context, delay,
                    object : BluetoothDeviceFinder.ResultListener {
                override fun onResult(devices: ArrayList<BluetoothDevice>) {
                    val list: ArrayList<BluetoothDevice3> = ArrayList<BluetoothDevice3>()
                    for (device: BluetoothDevice in devices) {
                        list.add(BluetoothDevice3(device))
                    }
                    // Stored devices are added if seen in the last 10 seconds or of type 2
                    for (cached: BluetoothDevice3 in getStoredDevices()) {
                        // contains relies on BluetoothDevice3 equality, so a stored entry equal to
                        // a freshly found device is not added again. Example: a stored entry seen
                        // 4 s ago is added, while one seen 30 s ago is added only if its type is
                        // 2.
                        if (!list.contains(cached))
                            if (Clock.getInstance().currentTimeMillis() - cached.lastSeen
                                    < TimeUnit.SECONDS.toMillis(10L))
                                list.add(cached)
                            else if (cached.type == 2)
                                list.add(cached)

                    }
                    dispatchEvent(DeviceListPayload("bluetooth", clock.currentTimeMillis(), event, source, list))
                    callback?.onFinished()
                }
            })
        } else {
            // Called at once when Bluetooth is off or the permission check fails, the same as in
            // scanBleDevices.
            callback?.onFinished()
        }
    }
    private fun scheduleOnDemandScan() {
        // Clears any earlier post so that only one on-demand chain exists at a time.
        scanHandler.removeCallbacksAndMessages(null)
        val btConfig: BleConfig = config.dataCollection.tripConfig.otherConfig
        if (btConfig.isEnabled && PermissionUtils.isBackgroundLocationOnly(context))
            // Example: freqSec 60 posts the scan 60000 ms later. The runnable then reposts itself
            // while running is true, giving one BLE scan per period.
            scanHandler.postDelayed({
                scanBleDevices("trip", "on_demand", null)
                if (running.get()) scheduleOnDemandScan()
            }, TimeUnit.SECONDS.toMillis(btConfig.freqSec.toLong()))
    }
    private fun unregisterAclReceiver() {
        try {
            // unregisterReceiver throws when the receiver is not registered. Calling stop()
            // without a prior start(), or twice, therefore only prints the exception.
            context.unregisterReceiver(aclReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun startBlockScan() {
        if (PermissionUtils.isBackgroundLocationOnly(context)) {
            PingManager.getInstance().logMessage(PingManager.EventType.debug, "driving - start block scan")
            // Set before either scan starts, because a skipped scan calls its callback
            // synchronously and decrements the count at once.
            pendingScans.set(2)
            scanClassicDevices("trip", "end", 400, object : FinishCallback {
                override fun onFinished() {
                    finishBlockScanStep()
                }
            })
            scanBleDevices("trip", "end", object : FinishCallback {
                override fun onFinished() {
                    finishBlockScanStep()
                }
            })
            // Ends the block scan after 15 s if a callback has not arrived. finishBlockScanStep
            // cancels this when both callbacks come back; when both came back already, during the
            // calls above, it is not posted.
            if (pendingScans.get() != 0) onBlockScanDone.postDelayed(Runnable {
                // watchdog
                blockScanActive.set(false)
                onBlockScanDone.removeCallbacksAndMessages(null)
                scanHandler.removeCallbacksAndMessages(null)
                PingManager.getInstance().logMessage(PingManager.EventType.debug, "driving - end block scan, by watchdog")
                if (finishListener != null) finishListener.onDone()
            }, TimeUnit.SECONDS.toMillis(15L))
        } else {
            // Without the permission no scan runs, so the block scan ends at once and the
            // DoneListener is called directly.
            blockScanActive.set(false)
            onBlockScanDone.removeCallbacksAndMessages(null)
            scanHandler.removeCallbacksAndMessages(null)
            PingManager.getInstance().logMessage(PingManager.EventType.debug, "driving - end, no scan - BT perm missing")
            if (finishListener != null)
                finishListener.onDone()
        }
    }
    private fun dispatchEvent(event: BaseReport) {
        if (listener != null) {
            // Each report is sent alone in a new mutable list.
            listener?.onStateChanged(mutableListOf(event))
        }
    }

    companion object
}
