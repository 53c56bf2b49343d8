/*
 * Contract pairing a callback-driven change with an okhttp Request and Response.
 */
package unnamed

import okhttp3.Request
import okhttp3.Response

interface DeviceStateSource2 : Cloneable {
  fun applyChange(callback: ResponseCallback)
  fun getState(): Response
  fun getConfig(): Request
}
