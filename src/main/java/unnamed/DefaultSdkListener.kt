/*
 * A fallback implementation of the SDK's listener and notification interfaces. It builds the
 * notifications for the SDK's location and trip work and for low battery, and turns the session,
 * trip and data callbacks into debug log lines through PingManager. Every notification goes
 * through build, which creates one low-importance channel on first use and uses the icon last
 * given to setNotificationIcon.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject

/**
 * The SDK's own listener until the host app sets one (ServiceLocator3.setApplicationApiIfPresent):
 * it builds plain SDK notifications with the icon the app chose and logs what only the host app
 * can act on.
 */
class DefaultSdkListener : SdkListener, NotificationApi {
    /**
     * Volatile so that an icon set on one thread is seen by build on another; until
     * setNotificationIcon is called, the platform location icon is used.
     */
    @Volatile
    private var notificationIcon: Int = android.R.drawable.ic_menu_mylocation

    override fun setNotificationIcon(resourceId: Int) {
        notificationIcon = resourceId
    }

    override fun getNotificationIcon(): Int = notificationIcon

    private fun build(context: Context, text: String): Notification {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. The channel is created only when it is absent, so
        // later calls reuse it. Its visible name is the same string as its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The title is the host app's label. The priority matters only below Android O, where no
        // channel sets the importance.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(notificationIcon)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(text)
            .setPriority(notificationPriority)
            .build()
    }

    override fun showServerMessage(data: JSONObject) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "server message: $data")
    }

    override fun showLoginExpiredNotification(json: String?) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "login expired: $json")
    }

    /**
     * The trips are not kept; only their count is logged.
     */
    override fun storeTrips(trips: List<SdkListener.Entry>, ctx: Context) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "trips stored: ${trips.size}")
    }

    /**
     * For example, isRecording true gives the text "Recording trip", and false gives "Checking
     * speed".
     */
    override fun createNotification(context: Context, isRecording: Boolean): Notification =
        build(context, if (isRecording) "Recording trip" else "Checking speed")

    override fun createServiceNotification(context: Context): Notification = build(context, "Updating location")

    override fun clearSessionData(context: Context) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "session data cleared")
    }

    override fun logout(context: Context, email: String?, carrierName: String?) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "logout")
    }

    override fun showLowBatteryNotification(ctx: Context) {
        // The fixed id 78 makes a repeated call replace the shown warning, and lets
        // cancelLowBatteryNotification remove that same notification.
        NotificationManagerCompat.from(ctx).notify(LOW_BATTERY_ID, build(ctx, "Battery low: trip detection paused"))
    }

    override fun cancelLowBatteryNotification(ctx: Context) {
        NotificationManagerCompat.from(ctx).cancel(LOW_BATTERY_ID)
    }

    override fun buildDriverProfile(): UserInfo = SdkState.buildUserInfo()

    override fun clearAppData(userId: String?, deviceId: String?, context: Context) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "app data cleared")
    }

    override fun enableDataCollection() {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "data collection enabled")
    }

    override fun removeTrips(tripIds: ArrayList<Long>) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "trips removed: ${tripIds.size}")
    }

    /**
     * LOW matches the channel's IMPORTANCE_LOW, so devices with channels and devices without them
     * rank these notifications alike.
     */
    override fun getNotificationPriority(): Int = NotificationCompat.PRIORITY_LOW

    companion object {
        private const val CHANNEL_ID = "sdk_service"
        private const val LOW_BATTERY_ID = 78
    }
}
