/*
 * Holds a name and MAC from the server's device lists. Entries compare by MAC without regard to
 * case.
 */
package unnamed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import com.google.gson.annotations.SerializedName

/** A device in the server's car/non-car lists; entries match by MAC. */
class BluetoothDeviceInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("mac") val mac: String?,
) {
    override fun equals(other: Any?): Boolean = other is BluetoothDeviceInfo && other.mac.equals(mac, ignoreCase = true)

    /**
     * Lowercasing keeps hashCode consistent with the case-insensitive equals. Two null MACs count
     * as equal.
     */
    override fun hashCode(): Int = mac?.lowercase()?.hashCode() ?: 0

    companion object {
        @SuppressLint("MissingPermission")
        @JvmStatic
        fun create(context: Context, device: BluetoothDevice): BluetoothDeviceInfo {
            // Reading the name can throw SecurityException without Bluetooth permission; the entry
            // then gets a null name.
            val name = try { device.name } catch (e: SecurityException) { null }
            return BluetoothDeviceInfo(name, device.address)
        }
    }
}
