package unnamed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import com.google.gson.annotations.SerializedName

/**
 * A Bluetooth device as the SDK stores and reports it (connected-device list, scans, trip
 * events): name, MAC, device type (1 classic, 2 LE, 3 dual), device class and when it was last
 * seen. Two entries are the same device when their MACs match.
 */
class BluetoothDevice3() {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("mac")
    var mac: String? = null

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("class")
    var deviceClass: String = "0"

    @SerializedName("ts")
    var lastSeen: Long = 0L

    /** The MAC, under the name the connection code reads it by. */
    val address: String?
        get() = mac

    @SuppressLint("MissingPermission")
    constructor(device: BluetoothDevice?, seenAt: Long) : this() {
        if (device != null) {
            mac = device.address
            name = try { device.name } catch (e: SecurityException) { null }
            type = try { device.type } catch (e: SecurityException) { 0 }
            deviceClass = (device.bluetoothClass?.deviceClass ?: 0).toString()
        }
        lastSeen = seenAt
    }

    constructor(device: BluetoothDevice?) : this(device, System.currentTimeMillis())

    fun getTimestamp(): Long = lastSeen

    /** The id reports carry for the device: its MAC. */
    fun getId(): String? = mac

    /** A device stored with a connection time (the connected-device list) counts as connected. */
    fun isConnected(): Boolean = lastSeen > 0L

    /** True when the adapter has the device bonded; false without the permission to ask. */
    @SuppressLint("MissingPermission")
    fun isPaired(): Boolean = try {
        val adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
        adapter != null && mac != null && adapter.bondedDevices.any { it.address == mac }
    } catch (e: SecurityException) {
        false
    }

    override fun equals(other: Any?): Boolean = other is BluetoothDevice3 && other.mac == mac

    override fun hashCode(): Int = mac?.hashCode() ?: 0

    override fun toString(): String = "$name ($mac)"
}
