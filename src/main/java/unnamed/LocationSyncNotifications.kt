package unnamed

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat

import com.earnix.android.drive_it.R

/**
 * If using foreground service, this is where we can specify the notification for that service.
 * We can set the icon and title of the foreground service in this class.
 */
class LocationSyncNotifications {

    companion object {

        fun createForegroundNotification(context: Context): Notification {
            val wrappedContext = ContextWrapperProvider.getInstance().wrap(context)
            val builder = NotificationCompat.Builder(wrappedContext, "com.pririvia.app.channel.id.foreground")
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setColor(ThemeColors.getNotificationColor(wrappedContext))
            builder.setContentTitle(wrappedContext.getText(R.string.push_notification_location_sync_label))
            builder.setOngoing(true)
            builder.setOnlyAlertOnce(true)
            // -2 is the lowest notification priority, so the notification stays as quiet as
            // possible.
            builder.setPriority(-2)
            // Secret visibility keeps it off the lock screen.
            builder.setVisibility(Notification.VISIBILITY_SECRET)
            builder.setCategory(Notification.CATEGORY_SERVICE)
            val notification = builder.build()

            // Forces the foreground, no-clear and ongoing flags onto the built notification, so
            // the user cannot dismiss it even if the builder left a flag out.
            notification.flags = notification.flags or (Notification.FLAG_FOREGROUND_SERVICE or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT)
            return notification
        }

    }
}
