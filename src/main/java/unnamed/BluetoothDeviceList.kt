package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The server's classification of the user's Bluetooth devices (reply to the Bluetooth events
 * upload, stored under "pref_bt_dev_list"): devices known to be cars and devices known not to be.
 */
class BluetoothDeviceList(
    @SerializedName("car_devices") private val carDevices: List<BluetoothDeviceInfo>?,
    @SerializedName("non_car_devices") private val nonCarDevices: List<BluetoothDeviceInfo>?,
) {
    fun getCarDevices(): List<BluetoothDeviceInfo>? = carDevices

    fun getNonCarDevices(): List<BluetoothDeviceInfo>? = nonCarDevices

    companion object {
        @JvmStatic
        fun createEmpty(): BluetoothDeviceList = BluetoothDeviceList(emptyList(), emptyList())
    }
}
