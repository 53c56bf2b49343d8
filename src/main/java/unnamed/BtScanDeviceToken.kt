/*
 * Gson type token for deserializing one nullable BluetoothDevice3 scan entry.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class BtScanDeviceToken : TypeToken<BluetoothDevice3?>()
