package unnamed

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import androidx.core.app.ServiceCompat

/**
 * Takes a service out of the foreground and removes its notification.
 */
object MockServiceController {

    @JvmStatic
    fun stopForeground(service: Service, notificationId: Int) {
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notificationId)
    }
}
