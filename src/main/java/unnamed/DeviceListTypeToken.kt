/*
 * Carries the generic list type so Gson can deserialize stored device lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken

internal class DeviceListTypeToken : TypeToken<ArrayList<BluetoothDevice3?>?>() {}
