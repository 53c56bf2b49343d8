package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import com.pririvia.bestdriver.ui.screen.SplashScreenActivity
import com.earnix.android.drive_it.R
import java.util.Random

class ForegroundNotificationFactory {
    companion object {
        /**
         * Builds the sticky speed check notification; its title is picked from a string array and
         * should differ from the last one shown.
         */
        fun createSpeedCheckNotification(sourceContext: Context): Notification {

            val context: Context = LocaleHelper.getInstance().getLocalizedContext(sourceContext!!)
            val builder = ir1.e(context!!, "com.pririvia.app.channel.id.foreground")
            // Seeding with the current time gives a different sequence on each call.
            val rand = Random()
            rand.setSeed(System.currentTimeMillis())
            val randomTitle = context.resources.getStringArray(R.array.speed_check_notification_title)

            // -1 means no title was shown yet, so any first pick is accepted.
            val lastSlcId = AppContainer.getInstance().getPreferences().getInt("spch_lst_slc_txt", -1)
            val `val`: String? = if (randomTitle.isNotEmpty()) {
                // Picks among indexes 0 to 3 and draws again while the pick equals the last index.
                var slcId = rand.nextInt(4)

                while (lastSlcId == slcId) {
                    slcId = rand.nextInt(4)
                }

                // Protects against arrays with fewer than four titles: with three titles, a pick
                // of 3 becomes index 2.
                if (slcId >= randomTitle.size) {
                    slcId = randomTitle.size - 1
                }
                // The clamped index is stored, so the next call compares against the title
                // actually shown.
                AppContainer.getInstance().getPreferences().putInt("spch_lst_slc_txt", slcId, false)
                randomTitle[slcId]
            } else {
                // An empty array falls back to a single fixed text.
                context.getString(R.string.foreground_notif_speed_check_text5)
            }

            // From Android 12 the title goes into one RemoteViews that is passed to three builder
            // calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //New API
                builder.D(R.drawable.ic_notification)
                builder.j(ThemeUtils.getNotificationColor(context))

                builder.v(2)
                val view = RemoteViews(context.packageName, R.layout.sp_custom_notif_andr_twelve)
                view.setTextViewText(R.id.custom_notif_text, `val`)
                builder.q(view)
                builder.r(view)
                builder.p(view)
            } else {
                val layout: Int
                // On Android 9 to 11 the invisible layout is used and no text is set in it; before
                // Android 9 the title goes into the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layout = R.layout.sp_custom_notif_invisible
                    builder.j(0)
                    builder.k(true)

                } else {

                    //old API
                    layout = R.layout.sp_custom_notif
                    builder.k(false)
                }

                val view = RemoteViews(context.packageName, layout)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    view.setTextViewText(R.id.custom_notif_text, `val`)
                }
                builder.l(view)
                builder.D(R.drawable.ic_notification_tp)
            }

            builder.C(true)
            builder.B(2)
            builder.J(-1)
            builder.A(true)
            builder.h(Notification.CATEGORY_SERVICE)

            // The flags are added after building so they are set whatever the builder produced.
            val notification = builder.c()

            //Soft guarantee of sticky flag
            @Suppress("DEPRECATION")
            notification.flags =
                notification.flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_FOREGROUND_SERVICE

            return notification
        }

        /**
         * Builds the sticky trip recording notification; tapping it opens SplashScreenActivity.
         */
        fun createRecordingNotification(sourceContext: Context): Notification {

            val context: Context = LocaleHelper.getInstance().getLocalizedContext(sourceContext!!)

            val builder = ir1.e(context!!, "com.pririvia.app.channel.id.foreground")
            builder.D(R.drawable.ic_notification)
            builder.j(ThemeUtils.getNotificationColor(context))
            builder.n(context.getText(R.string.push_notification_recording_trip_label))
            builder.C(true)
            builder.A(true)
            builder.B(2)
            builder.J(1)
            // The app name is only set before Android 8.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) builder.o(context.resources.getString(R.string.app_name))

            // From Android 9 the navigation category is used, earlier the service category.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                builder.h(Notification.CATEGORY_NAVIGATION)
            else
                builder.h(Notification.CATEGORY_SERVICE)
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
            // FLAG_IMMUTABLE is required when targeting Android 12 or later.
            builder.m(
                PendingIntent.getActivity(
                    context, 0,
                    Intent(context.applicationContext, SplashScreenActivity::class.java),
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            val notification = builder.c()
            //Soft guarantee of sticky flag
            @Suppress("DEPRECATION")
            notification.flags =
                notification.flags or Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_FOREGROUND_SERVICE
            return notification
        }
    }
}
