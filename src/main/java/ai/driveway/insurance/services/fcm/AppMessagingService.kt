package ai.driveway.insurance.services.fcm

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pririvia.frms.datasource.wrk.FrmsWorkScheduler
import com.pririvia.sdk.SDKRuntimeConfigurator
import org.json.JSONObject
import unnamed.CompressionType
import unnamed.PingManager
import unnamed.SdkUtils
import unnamed.ServiceLocator3

/**
 * Firebase Cloud Messaging entry point. Every push is acked to the server when it carries a
 * timestamp ("ts"), handed to the SDK (which fetches the pending server commands), and its app
 * parts are handled: a server message ("show_msg") is cached for display and a "logout" push signs
 * the user out. A new token is uploaded by the token worker.
 */
class AppMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FrmsWorkScheduler.scheduleFcmTokenUpload()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "push: ${data.keys}")

        data[KEY_TS]?.let { ts ->
            PushAckApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON)).sendAck(ts, null)
        }

        val bundle = Bundle()
        for ((key, value) in data) {
            bundle.putString(key, value)
        }
        SDKRuntimeConfigurator.getInstance().onRemotePushReceived(message.from ?: "", bundle)

        if (data.containsKey(KEY_SHOW_MSG)) {
            ServiceLocator3.applicationApi.showServerMessage(JSONObject(data.toMap()).also {
                // The message body arrives as a JSON string; the handler reads it as an object.
                it.put(KEY_SHOW_MSG, JSONObject(data[KEY_SHOW_MSG]!!))
            })
        }
        if (data.containsKey(KEY_LOGOUT)) {
            PingManager.getInstance().logMessage(PingManager.EventType.logout, "push")
            SdkUtils.resetSdkState(applicationContext, data[KEY_EMAIL], data[KEY_CARRIER])
        }
    }

    companion object {
        const val KEY_TS = "ts"
        const val KEY_SHOW_MSG = "show_msg"
        const val KEY_LOGOUT = "logout"
        const val KEY_EMAIL = "email"
        const val KEY_CARRIER = "carrier_name"
    }
}
