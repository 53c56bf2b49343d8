/*
 * Builds and posts notification 84 on the alert channel with two actions. The accept action and
 * the notification body open MainActivity with id and discount extras. The decline action sends a
 * dismiss broadcast carrying the same id to NotificationActionReceiver. Posting again replaces the
 * earlier notification with that id.
 */
package unnamed

import ai.driveway.insurance.ui.activities.main.MainActivity
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pririvia.bestdriver.app.receiver.NotificationActionReceiver
import com.earnix.android.drive_it.R

class TripNotificationHelper {
    companion object {
        @SuppressLint("NotificationTrampoline")
        fun showPermissionNotification(context: Context, title: String?, text: String?) {
            NotificationChannels.init()
            val nacReceiverIn: Intent = Intent(context, NotificationActionReceiver::class.java)
            nacReceiverIn.setAction("usr_notif_action_dissmiss")
            // Carries the same id 84 that notify uses below.
            nacReceiverIn.putExtra("notif_extra_id", 84)

            val intent: Intent = Intent(context, MainActivity::class.java)
            intent.setAction("user_notif_action_open_ma_app")
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // brings an existing MainActivity forward by clearing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("notif_extra_id", 84)
            intent.putExtra("notif_extra_qlf_discnt", true)

            // Request codes 453 and 454 keep the two PendingIntents distinct. FLAG_UPDATE_CURRENT
            // refreshes extras on an existing match, and a mutability flag is mandatory from
            // Android 12 on.
            val pendingActivity: PendingIntent? = PendingIntent.getActivity(context, 453, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            val pendingBroadcast: PendingIntent? = PendingIntent.getBroadcast(context, 454, nacReceiverIn, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            val actionTurnOff: NotificationCompat.Action? = NotificationCompat.Action.Builder(0, context.getString(R.string.enable_notification_popup_accept_button), pendingActivity).build()
            val actionDismiss: NotificationCompat.Action? = NotificationCompat.Action.Builder(0, context.getString(R.string.enable_notification_popup_decline_button), pendingBroadcast).build()
            val nacBuilder: NotificationCompat.Builder? = NotificationCompat.Builder(context, "com.pririvia.app.channel.id.alert")
            nacBuilder!!.setSmallIcon(R.drawable.ic_notification)
            nacBuilder.setColor(ThemeColors.notificationColor(context))
            nacBuilder.setContentTitle(title)
            nacBuilder.setContentText(text)
            // Actions appear in the order added: decline first, then accept.
            nacBuilder.addAction(actionDismiss)
            nacBuilder.addAction(actionTurnOff)
            nacBuilder.setPriority(3)
            // Tapping the body dismisses the notification as well as opening MainActivity.
            nacBuilder.setAutoCancel(true)
            nacBuilder.setContentIntent(pendingActivity)
            // From Android 8 on, the channel's settings, not this call, decide the sound.
            nacBuilder.setSound(null)
            nacBuilder.setShowWhen(true)
            nacBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title))

            NotificationManagerCompat.from(context).notify(84, nacBuilder.build())
        }
    }
}
