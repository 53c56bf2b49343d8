/*
 * Gson type token for deserializing a single nullable BluetoothDevice3 from JSON.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class BluetoothDeviceToken : TypeToken<BluetoothDevice3?>()
