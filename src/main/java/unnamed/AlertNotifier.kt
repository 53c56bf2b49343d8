/*
 * Posts an ongoing, auto-cancelling alert notification with the given title and message on a fixed
 * channel id; tapping it opens ClosedAccountActivity in a fresh task.
 */
package unnamed

import ai.driveway.insurance.ui.activities.closeAccount.ClosedAccountActivity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.earnix.android.drive_it.R

class AlertNotifier {

    companion object {

        fun showAlertNotification(context: Context, title: String?, message: String?) {
            // Runs before the builder refers to the channel id.
            NotificationChannels.init()
            val builder = NotificationCompat.Builder(context, "com.pririvia.app.channel.id.alert")
                .setOngoing(true)
                .setTicker(title)
                .apply {
                    setAutoCancel(true)
                    setSmallIcon(R.drawable.ic_notification)
                    setContentTitle(title)
                    setContentText(message)
                    setColor(ThemeColors.getNotificationColor(context))
                    setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(message)
                            .setBigContentTitle(title)
                    )
                }

            val homeIntent = Intent(context.applicationContext, ClosedAccountActivity::class.java).apply {
                // NEW_TASK allows starting from a non-activity context; CLEAR_TASK drops any
                // existing task stack, so the activity starts alone.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // Request code 0 with UPDATE_CURRENT makes every call reuse one PendingIntent and
            // refresh its extras; IMMUTABLE is needed on newer Android targets.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT));

            // Fixed id 0x06 makes a new alert replace the previous one instead of stacking.
            NotificationManagerCompat.from(context).notify(0x06, builder.build());
        }
    }

}
