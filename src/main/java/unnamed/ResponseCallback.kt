/*
 * Callback pair for a request on DeviceStateSource2: either an OkHttp response or an IOException.
 */
package unnamed

import okhttp3.Response

import java.io.IOException

interface ResponseCallback
{
    fun onResponse(call: DeviceStateSource2, response: Response)

    fun onFailure(call: DeviceStateSource2, e: IOException)
}
