/*
 * Runs a timed Bluetooth scan that combines classic discovery with LE scanning and reports found
 * devices to listeners when the time runs out or discovery ends. startScan registers a weakly held
 * listener and starts a scan only if none is running, so concurrent callers share one scan and one
 * result list. Devices from the broadcast receiver and the LE callback go into a synchronized set.
 * finishScan stops both scans, gives each live listener a copy of the set, then clears listeners
 * and devices. A single shared instance is reached through INSTANCE.
 */
package unnamed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class runs classic and le scans for Bluetooth devices
 */
class BluetoothDeviceScanner {
    companion object {
        private val instance =
            BluetoothDeviceScanner()
        val INSTANCE get() = instance
    }

    interface ScanResultListener {
        fun onDevicesFound(devices: List<BluetoothDevice>)
    }

    private var adapter: BluetoothAdapter? = null
    private var leScanner: BluetoothLeScanner? = null
    private var scanCallback: ScanCallback? = null
    /**
     * A set keeps a device reported repeatedly, or by both scans, only once.
     */
    private val foundDevices = Collections.synchronizedSet(HashSet<BluetoothDevice>())
    private val scanning: AtomicBoolean = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Weak references let listeners be collected; a collected listener yields null and is skipped
     * on delivery.
     */
    private val listeners = Collections.synchronizedList(mutableListOf<WeakReference<ScanResultListener>>())



    private val discoveryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("TTTTT","Action: ${intent.action}")
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val foundDevice =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // Devices that are null or have no address are dropped in recordDevice.
                recordDevice(foundDevice)
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // Discovery can finish before scanDuration, in which case results are delivered
                // early and the LE scan stops too.
                finishScan(context)
            }
        }
    }

    fun hasListener(listener: ScanResultListener) : Boolean {
        var result = false
        listeners.forEach {
            // A cleared reference returns null and so never matches a live listener.
            if (it.get() == listener){
                result = true
            }
        }
        return result
    }

    private fun recordDevice(device: BluetoothDevice?) {
        if (device != null && device.address != null) {
            foundDevices.add(device)
        }
    }

    private fun finishScan(context: Context) {
        // check if we still have to deliver results
        synchronized(listeners) {
            if (scanning.get()) {
                stopScanning(context)

                listeners.forEach {
                    it.get()?.onDevicesFound(foundDevices.toList())
                }

                // Listeners are removed after delivery, so each startScan receives at most one
                // callback.
                listeners.clear()
                foundDevices.clear()
                scanning.set(false)
            }
        }
    }

    private fun ensureAdapter(): Boolean {
        // The adapter is cached after the first lookup. When there is none, no scan starts, but
        // the timer still fires and listeners receive an empty list.
        adapter = adapter ?: BluetoothAdapter.getDefaultAdapter()
        return adapter != null
    }

    @SuppressLint("MissingPermission")
    private fun startClassicScan(context: Context){
        if (adapter!!.isEnabled) {
            // Any running discovery is cancelled before the receiver is registered and a new
            // discovery starts.
            adapter!!.cancelDiscovery()
            val filter = IntentFilter().apply {
                // required to get the results of the scans
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            // The receiver is registered on the application context, and stopScanning unregisters
            // it from that same context.
            context.applicationContext.registerReceiver(discoveryReceiver, filter)
            Log.d(
                "BtEnvironmentScanner", "BT SCAN - classic scan starting = " +
                        adapter!!.startDiscovery()
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLeScan(context: Context){
        // register le scan
        if (BluetoothSupport.hasBluetoothLe(context)) {
            if (adapter!!.isEnabled) {
                leScanner = adapter!!.bluetoothLeScanner
                // A new callback object is created for each scan, and stopScanning stops the scan
                // tied to the latest one.
                scanCallback = object : ScanCallback() {
                    override fun onBatchScanResults(results: List<ScanResult>) {
                        super.onBatchScanResults(results)
                        results.forEach { r -> recordDevice(r.device) }
                    }

                    override fun onScanResult(callbackType: Int, result: ScanResult) {
                        super.onScanResult(callbackType, result)
                        recordDevice(result.device)
                    }
                }
            }
            leScanner?.startScan(scanCallback)
        }
    }

    private fun beginScan(context: Context,scanDuration : Long){
        if (!scanning.get()) {
            // scanning is set before anything else, so later calls during this scan do not start
            // another.
            scanning.set(true)

            foundDevices.clear()

            if ((ensureAdapter())) {
                startClassicScan(context)
                startLeScan(context)
            }

            // record end of scan in scan duration
            HandlerUtils.postDelayed(handler, {
                // stopScanning removes all callbacks from this handler, which also cancels this
                // timer.
                finishScan(context)
            }, "bt_scanning", scanDuration)
        }
    }

    /**
     * @param scanDuration Return a list of bluetooth devices after scanDuration milliseconds
     */
    fun startScan(
        context: Context,
        scanDuration : Long,
        listener : ScanResultListener
    ) {
        synchronized(listeners){
            if (!hasListener(listener)){
                listeners.add(WeakReference(listener))
            }
            // If a scan is already running, the listener simply joins it and the new scanDuration
            // is ignored.
            beginScan(context,scanDuration)
        }
    }

    @SuppressLint("MissingPermission")
    fun stopScanning(context: Context) {
        try {
            // Each group runs in its own try, so unregistering a receiver that was never
            // registered, which throws, does not stop the other cleanup steps.
            handler.removeCallbacksAndMessages(null)
            adapter?.cancelDiscovery()
            scanCallback?.let {
                leScanner?.stopScan(it)
            }
        } catch (ignore: Exception) {
        }

        try {
            context.applicationContext.unregisterReceiver(discoveryReceiver)
        } catch (ignore: Exception) {
        }
        scanning.set(false)
    }
}
