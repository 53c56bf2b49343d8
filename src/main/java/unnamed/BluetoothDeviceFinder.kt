/*
 * Collects the Bluetooth devices currently connected through several profiles and hands a copy of
 * the list to each waiting listener. A request adds the listener, held weakly and only once.
 * Unless a scan is already running, it also posts a scan to the main looper after the given delay.
 * The scan asks the adapter for a proxy per profile, and each proxy reports its connected devices,
 * deduplicated by address. Once every accepted profile has answered, or after 1500 ms, all
 * listeners are notified, the listener list is cleared and the scanning flag is reset.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class BluetoothDeviceFinder {
    /**
     * Profiles whose proxy request was accepted and that have not answered yet; emptying it ends
     * the scan before the timeout.
     */
    private val pendingProfiles: HashSet<Int> = HashSet()
    private val devices: ArrayList<BluetoothDevice> = ArrayList()
    /**
     * Addresses already put into devices, so a device reported by more than one profile is listed
     * once.
     */
    private val addresses: HashSet<String> = HashSet<String>()
    /**
     * Listeners are held weakly, so one that is garbage-collected before results arrive is skipped
     * without error.
     */
    private val consumers = Collections.synchronizedList(ArrayList<WeakReference<ResultListener>>())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val scanHandler = Handler(Looper.getMainLooper())
    private val scanning = AtomicBoolean(false)

    companion object {
        // Single shared finder, so all callers share one scan and one listener list.
        private val instance = BluetoothDeviceFinder()

        fun getInstance(): BluetoothDeviceFinder {
            return instance
        }

        // Clears the previous run's profiles, addresses and devices before requesting proxies, so
        // earlier results are not delivered again.
        private fun startScan(
            finder: BluetoothDeviceFinder,
            context: Context
        ) {
            finder.pendingProfiles.clear()
            finder.addresses.clear()
            finder.devices.clear()
            finder.scanning.set(true)

            val serviceListener = object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    val pendingDevices = proxy.getDevicesMatchingConnectionStates(intArrayOf(BluetoothProfile.STATE_CONNECTED))
                    for (device in pendingDevices) {
                        if (!finder.addresses.contains(device.address)) {
                            finder.addresses.add(device.address)
                            finder.devices.add(device)
                        }
                    }
                    (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.closeProfileProxy(profile, proxy)
                    // Counts this profile as answered; a disconnect is counted the same way, so a
                    // profile that drops still lets the scan finish.
                    onProfileChanged(finder, profile)
                }

                override fun onServiceDisconnected(profile: Int) {
                    onProfileChanged(finder, profile)
                }
            }

            finder.requestProfileProxies(context, serviceListener,
                ArrayList<Int>().apply {
                    add(BluetoothProfile.A2DP)  // everything media related
                    add(BluetoothProfile.HEADSET)  // hands free
                    add(BluetoothProfile.GATT)
                    add(BluetoothProfile.GATT_SERVER)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        add(BluetoothProfile.HEARING_AID)
                    }
                }
            )
            // deliver whatever was found after a fixed timeout
            finder.timeoutHandler.postDelayed({ onScanTimeout(finder) }, 1500)
        }

        private fun onProfileChanged(finder: BluetoothDeviceFinder, profile: Int) {
            finder.removeProfile(profile)
        }

        private fun onScanTimeout(finder: BluetoothDeviceFinder) {
            finder.notifyConsumers()
        }
    }

    @Synchronized
    private fun removeProfile(profile: Int) {
        // Ignores answers after the scan has ended or when nothing is pending. For example, with
        // A2DP and HEADSET pending, the A2DP answer leaves one, and the HEADSET answer empties the
        // set and notifies.
        if (scanning.get() && pendingProfiles.isNotEmpty()) {
            pendingProfiles.remove(profile)
            if (pendingProfiles.isEmpty()) {
                notifyConsumers()
            }
        }
    }

    private fun requestProfileProxies(
        context: Context,
        serviceListener: BluetoothProfile.ServiceListener,
        profiles: ArrayList<Int>
    ) {
        synchronized(profiles) {
            for (profile in profiles) {
                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val btAdapter = bluetoothManager.adapter
                // Only profiles whose proxy request the adapter accepts are awaited; if none is
                // accepted, only the timeout ends the scan.
                if (btAdapter.getProfileProxy(context, serviceListener, profile)) {
                    pendingProfiles.add(profile)
                }
            }
        }
    }

    /**
     * Compares by identity against every listener still alive; cleared references never match.
     */
    private fun containsListener(consumer: ResultListener): Boolean {
        var consumerAlreadyInList = false
        for (consumerWeakReference in consumers) {
            val checkConsumer = consumerWeakReference.get()
            if (checkConsumer != null) {
                consumerAlreadyInList = consumerAlreadyInList or (checkConsumer === consumer)
            }
        }
        return consumerAlreadyInList
    }

    private fun scheduleScan(timeDelay: Long, context: Context, listener: ResultListener) {
        synchronized(consumers) {
            if (!containsListener(listener)) {
                consumers.add(WeakReference(listener))
            }
            // A request arriving while a scan runs only joins the listener list and gets that
            // scan's result.
            if (!scanning.get()) {
                devices.clear()
                scanning.set(true)
                scanHandler.postDelayed({ startScan(this, context) }, timeDelay)
            }
        }
    }


    @Synchronized
    fun requestScanDelayed(context: Context, timeDelay: Long, listener: ResultListener) {
        // Without the connect permission, the listener is answered at once, on the calling thread,
        // with an empty list, and no scan starts.
        if (BluetoothPermissionChecker.hasBluetoothConnectPermission(context)) {
            scheduleScan(timeDelay, context, listener)
        } else {
            listener.onResult(ArrayList(0))
        }
    }

    @Synchronized
    fun requestScan(context: Context, listener: ResultListener) {
        // check for permission before deploying a scan
        if (BluetoothPermissionChecker.hasBluetoothConnectPermission(context)) {
            // Same as requestScanDelayed with no delay.
            scheduleScan(0, context, listener)
        } else {
            listener.onResult(ArrayList(0))
        }
    }

    private fun notifyConsumers() {
        synchronized(consumers) {
            // Cancels the pending timeout and any scan not yet started, so a finished scan is not
            // reported a second time.
            timeoutHandler.removeCallbacksAndMessages(null)
            scanHandler.removeCallbacksAndMessages(null)
            for (consumer in consumers) {
                // Each listener gets its own copy, so a later scan clearing devices does not
                // change what it received.
                consumer.get()?.onResult(ArrayList(devices))
            }
            consumers.clear()
            // Reset last, so a new request starts a fresh scan only after every current listener
            // has been answered.
            scanning.set(false)
        }
    }

    interface ResultListener {
        fun onResult(devices: ArrayList<BluetoothDevice>)
    }

}
