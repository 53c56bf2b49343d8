/*
 * Builds, posts, finds and cancels app notifications through the system notification manager. Each
 * show method wraps the caller's context in a localized one and initialises the notification
 * channels before building. It then fills a NotificationCompat builder with the shared small icon,
 * theme colour and big-text style, and posts under an id. The link variant always uses id 85 with
 * broadcast actions aimed at NotificationActionReceiver, while the other two use the caller's id.
 * Lookup and cancellation use the application context from AppContainer.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pririvia.bestdriver.app.receiver.NotificationActionReceiver
import com.earnix.android.drive_it.R

/**
 * Stateless helpers for posting and cancelling notifications on the
 * "com.pririvia.app.channel.id.alert" channel; every member lives in the companion.
 */
class NotificationHelper {
    companion object {

        /**
         * Scans the notifications this app currently shows and returns true at the first one whose
         * id matches; an empty or null list gives false.
         */
        fun isNotificationActive(id: Int): Boolean {
            val notificationManager =
                AppContainer.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notifications = notificationManager.activeNotifications
            notifications?.let {
                for (notification in it) {
                    if (notification.id == id)
                        return true
                }
            }
            return false
        }

        fun cancelWifiNotification() {
            // Rebuilds the intent with the same receiver class, action and request code 0, so the
            // lookup matches a PendingIntent created earlier with those values; extras play no
            // part in that match.
            val intent = Intent(AppContainer.getInstance().context, NotificationActionReceiver::class.java)
            intent.action = "notif_show_wifi"
            // Only looks up an existing PendingIntent, never creates one
            val pendingIntent = PendingIntent.getBroadcast(
                AppContainer.getInstance().context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE.or(PendingIntent.FLAG_NO_CREATE)
            )
            pendingIntent?.let {
                // The alarm is cancelled first and then the PendingIntent itself, so later lookups
                // with FLAG_NO_CREATE find nothing.
                SdkUtils.cancelAlarm(AppContainer.getInstance().context, it)
                it.cancel()
            }
        }

        @SuppressLint("NotificationTrampoline")
        fun showLinkNotification(
            context: Context,
            title: String?,
            text: String?,
            positiveTitle: String?,
            negativeTitle: String?,
            link: String?
        ) {
            // Strings and resources come from the localized context; NotificationChannels.init
            // runs before the builder so the channel exists when the notification is posted.
            val wrappedContext = ContextWrapperProvider.getInstance().getLocalizedContext(context)
            NotificationChannels.init()
            val intent = Intent(wrappedContext, NotificationActionReceiver::class.java)
            val builder = NotificationCompat.Builder(wrappedContext, "com.pririvia.app.channel.id.alert")
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setColor(ThemeColors.getNotificationColor(wrappedContext))
            builder.setContentTitle(title)
            builder.setContentText(text)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
            var actionPendingIntent: PendingIntent? = null
            // TextUtils.isEmpty treats null and empty alike, so the dismiss button appears only
            // for a non-empty negativeTitle.
            if (!TextUtils.isEmpty(negativeTitle)) {
                val actionIntent = Intent(wrappedContext, NotificationActionReceiver::class.java)
                actionIntent.action = "usr_notif_action_dissmiss"
                // Carries 85, the same id passed to notify below, so the broadcast names the
                // notification it belongs to.
                actionIntent.putExtra("notif_extra_id", 85)
                // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent;
                // request codes 448 here and 447 for the link intent, together with their
                // different actions, keep the two apart.
                actionPendingIntent = PendingIntent.getBroadcast(
                    wrappedContext,
                    448,
                    actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val notifyAction = NotificationCompat.Action.Builder(0, negativeTitle, actionPendingIntent).build()
                builder.addAction(notifyAction)
            }

            intent.action = "user_notif_action_open_link"
            intent.putExtra("notif_extra_id", 85)
            intent.putExtra("notif_extra_link", link)
            val pendingIntent = PendingIntent.getBroadcast(
                wrappedContext,
                447,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The open-link PendingIntent is the content intent even when no positive button is
            // added, so tapping the body still sends it.
            if (!TextUtils.isEmpty(positiveTitle)) {
                val action = NotificationCompat.Action.Builder(0, positiveTitle, pendingIntent).build()
                builder.addAction(action)
            }
            builder.setContentIntent(pendingIntent)
            builder.setPriority(Notification.PRIORITY_DEFAULT)
            builder.setAutoCancel(true)
            // Sound is cleared and the notification marked silent, so posting it makes no noise.
            builder.setSound(null)
            builder.setSilent(true)
            val notification = builder.build()
            val notificationManager = NotificationManagerCompat.from(wrappedContext)
            // Posting under the fixed id 85 replaces any link notification still showing.
            notificationManager.notify(85, notification)
        }

        fun showResourceNotification(
            context: Context,
            titleRes: Int,
            textRes: Int,
            icon: Int?,
            tickerText: String?,
            timeout: Long?,
            pendingIntent: PendingIntent?,
            id: Int
        ) {
            val wrappedContext = ContextWrapperProvider.getInstance().getLocalizedContext(context)
            NotificationChannels.init()
            // Both strings are resolved from the localized context; the ticker starts as the title
            // and is overwritten only when tickerText is non-null.
            val title = wrappedContext.getString(titleRes)
            val text = wrappedContext.getString(textRes)
            val builder =
                NotificationCompat.Builder(wrappedContext, "com.pririvia.app.channel.id.alert")
                    .setWhen(System.currentTimeMillis())
                    .setTicker(title)
            tickerText?.let { builder.setTicker(it) }
            builder.setAutoCancel(true)
            // A timeout is set only when one is given; otherwise the notification has none.
            timeout?.let { builder.setTimeoutAfter(it) }
            builder.setSmallIcon(R.drawable.ic_notification)
            var iconBitmap: Bitmap? = null
            icon?.let {
                // The drawable is loaded from the caller's context, not the localized one, and
                // rendered at its intrinsic size; a missing drawable passes null to setLargeIcon.
                iconBitmap =
                    AppCompatResources.getDrawable(context, it)?.drawableToBitmap()

                builder.setLargeIcon(iconBitmap)
            }
            builder.setContentTitle(title)
            builder.setContentText(text)
            builder.setColor(ThemeColors.getNotificationColor(wrappedContext))
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
            builder.setContentIntent(pendingIntent)

            val notification = builder.build()

            val notificationManager = NotificationManagerCompat.from(wrappedContext)
            // Reusing an id that is still shown replaces that notification instead of adding a
            // second one.
            notificationManager.notify(id, notification)
        }

        fun showTextNotification(
            context: Context,
            title: String?,
            text: String?,
            icon: Int?,
            tickerText: String?,
            timeout: Long?,
            pendingIntent: PendingIntent?,
            id: Int
        ) {
            val wrappedContext = ContextWrapperProvider.getInstance().getLocalizedContext(context)
            NotificationChannels.init()
            // Same build as showResourceNotification, except that title and text arrive as strings
            // and may be null.
            val builder = NotificationCompat.Builder(wrappedContext, "com.pririvia.app.channel.id.alert")
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
            tickerText?.let { builder.setTicker(it) }
            builder.setAutoCancel(true)
            timeout?.let { builder.setTimeoutAfter(it) }
            builder.setSmallIcon(R.drawable.ic_notification)
            var iconBitmap: Bitmap? = null
            icon?.let {
                iconBitmap =
                    AppCompatResources.getDrawable(context, it)?.drawableToBitmap()

                builder.setLargeIcon(iconBitmap)
            }
            builder.setContentTitle(title)
            builder.setContentText(text)
            builder.setColor(ThemeColors.getNotificationColor(wrappedContext))
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))
            builder.setContentIntent(pendingIntent)

            val notification = builder.build()

            val notificationManager = NotificationManagerCompat.from(wrappedContext)
            notificationManager.notify(id, notification)
        }

        fun cancelNotification(id: Int) {
            val notificationManager =
                NotificationManagerCompat.from(AppContainer.getInstance().context)
            notificationManager.cancel(id)
        }
    }
}
