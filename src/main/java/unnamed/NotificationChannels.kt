package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * The app's notification channels. init() creates the alert channel the app's notifications
 * ("com.pririvia.app.channel.id.alert") are posted on; creating an existing channel again is a
 * no-op, so callers run it before each post.
 */
object NotificationChannels {
    const val ALERT_CHANNEL_ID = "com.pririvia.app.channel.id.alert"

    @JvmStatic
    fun init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val context = AppContainer.getInstance().context
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(
            NotificationChannel(ALERT_CHANNEL_ID, "Alerts", NotificationManager.IMPORTANCE_HIGH)
        )
    }
}
