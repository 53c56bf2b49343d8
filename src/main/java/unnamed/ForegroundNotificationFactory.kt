/*
 * Builds the two ongoing notifications for the "com.pririvia.app.channel.id.foreground" channel,
 * both from a localized context. The speed-check notification draws a title from a string array,
 * avoiding the previous pick, and picks its layout, colour and icon by OS level. The recording
 * notification shows fixed text and opens the splash screen when tapped. Both builders end by
 * forcing no-clear, ongoing and foreground-service flags onto the built notification.
 */
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.pririvia.bestdriver.ui.screen.SplashScreenActivity
import com.earnix.android.drive_it.R
import java.util.Random

class ForegroundNotificationFactory {
    companion object {
        fun createSpeedCheckNotification(sourceContext: Context): Notification {

            val context: Context = ContextWrapperProvider.getInstance().getLocalizedContext(sourceContext!!)
            val builder = NotificationCompat.Builder(context!!, "com.pririvia.app.channel.id.foreground")
            // Foreground service behaviour (API 31+), applied through the platform builder below.
            var fgsBehavior = 0
            val rand = Random()
            rand.setSeed(System.currentTimeMillis())
            val randomTitle = context.resources.getStringArray(R.array.speed_check_notification_title)

            // -1 is returned when nothing was saved, so the first draw never counts as a repeat.
            val lastSlcId = AppContainer.getInstance().getPreferences().getInt("spch_lst_slc_txt", -1)
            val `val`: String? = if (randomTitle.isNotEmpty()) {
                // Picks among indexes 0 to 3 that exist in the array and draws again while the pick
                // equals the last index, unless the array holds a single title.
                var slcId = rand.nextInt(minOf(4, randomTitle.size))

                // Example: with six titles and a last index of 2, draws come only from 0 to 3, a
                // draw of 2 is retried, and titles 4 and 5 are never chosen.
                while (lastSlcId == slcId && randomTitle.size > 1) {
                    slcId = rand.nextInt(minOf(4, randomTitle.size))
                }

                // The index is stored, so the next call compares against the title actually shown.
                AppContainer.getInstance().getPreferences().putInt("spch_lst_slc_txt", slcId, false)
                randomTitle[slcId]
            } else {
                // An empty array falls back to a fixed string, and the stored index is left
                // untouched.
                context.getString(R.string.foreground_notif_speed_check_text5)
            }

            // On API 31+ the title goes into one custom view, which is used for the collapsed,
            // heads-up and expanded forms, and a foreground-service behaviour value is set for
            // later use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //New API
                builder.setSmallIcon(R.drawable.ic_notification)
                builder.setColor(ThemeColors.getNotificationColor(context))

                fgsBehavior = 2
                val view = RemoteViews(context.packageName, R.layout.sp_custom_notif_andr_twelve)
                view.setTextViewText(R.id.custom_notif_text, `val`)
                builder.setCustomContentView(view)
                builder.setCustomHeadsUpContentView(view)
                builder.setCustomBigContentView(view)
            } else {
                val layout: Int
                // On API 28 to 30 the invisible layout is used with colour 0 and colorized on. The
                // title is written into the view only below API 28, so on these levels the view
                // gets no text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layout = R.layout.sp_custom_notif_invisible
                    builder.setColor(0)
                    builder.setColorized(true)

                } else {

                    //old API
                    layout = R.layout.sp_custom_notif
                    builder.setColorized(false)
                }

                val view = RemoteViews(context.packageName, layout)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    view.setTextViewText(R.id.custom_notif_text, `val`)
                }
                builder.setContent(view)
                // Pre-31 builds use a different small icon from the API 31+ branch.
                builder.setSmallIcon(R.drawable.ic_notification_tp)
            }

            builder.setShowWhen(true)
            builder.setPriority(2)
            builder.setVisibility(-1)
            builder.setOnlyAlertOnce(true)
            builder.setCategory(Notification.CATEGORY_SERVICE)

            // The compat notification is rebuilt through the platform Notification.Builder so
            // setForegroundServiceBehavior can be applied. fgsBehavior is nonzero only after the
            // API 31+ branch, and the repeated SDK check guards that call.
            val notification = if (fgsBehavior != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                Notification.Builder.recoverBuilder(context, builder.build()).setForegroundServiceBehavior(fgsBehavior).build()
            else builder.build()

            //Soft guarantee of sticky flag
            @Suppress("DEPRECATION")
            notification.flags =
                notification.flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_FOREGROUND_SERVICE

            return notification
        }

        fun createRecordingNotification(sourceContext: Context): Notification {

            val context: Context = ContextWrapperProvider.getInstance().getLocalizedContext(sourceContext!!)

            val builder = NotificationCompat.Builder(context!!, "com.pririvia.app.channel.id.foreground")
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setColor(ThemeColors.getNotificationColor(context))
            builder.setContentText(context.getText(R.string.push_notification_recording_trip_label))
            builder.setShowWhen(true)
            builder.setOnlyAlertOnce(true)
            builder.setPriority(2)
            builder.setVisibility(1)
            // Below API 26 the app name is set as the title; from 26 on, no title is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) builder.setContentTitle(context.resources.getString(R.string.app_name))

            // From API 28 the recording notification is categorised as navigation, otherwise as a
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                builder.setCategory(Notification.CATEGORY_NAVIGATION)
            else
                builder.setCategory(Notification.CATEGORY_SERVICE)
            // Tapping opens SplashScreenActivity. FLAG_CANCEL_CURRENT cancels any earlier pending
            // intent with request code 0 before this one is created.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context, 0,
                    Intent(context.applicationContext, SplashScreenActivity::class.java),
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            val notification = builder.build()
            //Soft guarantee of sticky flag
            @Suppress("DEPRECATION")
            notification.flags =
                notification.flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_FOREGROUND_SERVICE
            return notification
        }
    }
}
