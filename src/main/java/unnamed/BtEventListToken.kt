/*
 * Captures the generic list type so Gson can deserialize device lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class BtEventListToken : TypeToken<ArrayList<BluetoothDevice3>>()
