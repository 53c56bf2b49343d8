/*
 * Reports an ack outcome to the optional callback: the parsed Boolean when data exists, otherwise
 * false.
 */
package ai.driveway.insurance.services.fcm

import unnamed.ApiResult
import unnamed.ResultCallback3

class PushAckListener(private val callback: PushAckApi.AckCallback?) : ResultCallback3 {
    override fun onResult(response: ApiResult) {
        response.data?.let {
            if (callback != null) {
                // Relies on PushAckApi.parseResponse always returning a Boolean.
                callback.onResult(it as Boolean)
                return
            }
        }

        // No parsed result (or no callback): report failure
        callback?.onResult(false)
    }

}
