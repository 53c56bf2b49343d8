/*
 * Reacts to compliance-unit updates by posting, replacing or clearing one of two local
 * notifications: general under id 90 and wifi under id 91. onUnitsUpdated returns early unless the
 * SDK is ready, a user is logged in and the "wiz_do" flag is set. It then sorts settings into the
 * wifi unit and the other units, and folds permission units into the others. If the feature is off
 * or all is fine, both notifications are cleared; otherwise scheduleNotification applies an hour
 * window and a rate limit kept in preferences. Each posted notification is reported to analytics
 * and logged as a ping through LocalPushTracker.
 */
package unnamed

import ai.driveway.insurance.ui.activities.main.MainActivity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pririvia.bestdriver.app.receiver.NotificationActionReceiver
import com.pririvia.sdk.compliance.ComplianceMonitorListener
import com.pririvia.sdk.compliance.CompliancePermissionUnit
import com.pririvia.sdk.compliance.ComplianceSettingsUnit
import com.earnix.android.drive_it.R
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ComplianceNotifier : ComplianceMonitorListener {

    /**
     * Setting types left out of the other-units check. WIFI is handled separately before this list
     * is consulted.
     */
    private val ignoredSettings = mutableListOf<ComplianceSettingsUnit.SettingsType>()

    init {
        this.ignoredSettings.add(ComplianceSettingsUnit.SettingsType.BACKGROUND_RESTRICTION)
        this.ignoredSettings.add(ComplianceSettingsUnit.SettingsType.BLUETOOTH)
        this.ignoredSettings.add(ComplianceSettingsUnit.SettingsType.NOT_SUPPORTED_OS)
    }

    /**
     * Posts under id 90, the same id clearGeneralNotification cancels, then logs a scheduled push
     * with alert on, sound off and badge -1.
     */
    fun notifyGeneralCompliance() {
        val context = AppContainer.getInstance().appContext
        this.showNotification(
            context,
            R.string.complience_generic_notification_title,
            R.string.complience_generic_notification_text,
            90
        )
        this.trackNotificationDisplayed("gen_cpl")
        LocalPushTracker.sendLocalPushScheduled("gen_cpl", true, false, -1)
    }

    /**
     * Posts under id 91, the id scheduleNotification checks with isNotificationActive to see
     * whether the wifi notification is still up.
     */
    fun notifyWifiCompliance() {
        val context = AppContainer.getInstance().appContext
        this.showNotification(
            context,
            R.string.complience_wifi_notification_title,
            R.string.complience_wifi_notification_text,
            91
        )
        this.trackNotificationDisplayed("wifi_cpl")
        LocalPushTracker.sendLocalPushScheduled("wifi_cpl", true, false, -1)
    }

    fun showNotification(
        context: Context,
        @StringRes notificationTitleResId: Int,
        @StringRes notificationBodyResId: Int,
        notificationId: Int
    ) {

        // Title, body and builder all use the context returned here, so the text is read from its
        // resources.
        val localizedContext = ContextWrapperProvider.getInstance().getLocalizedContext(context)
        val title = localizedContext.getString(notificationTitleResId)
        val body = localizedContext.getString(notificationBodyResId)

        val notificationBuilder = NotificationCompat.Builder(
            localizedContext, "com.pririvia.app.channel.id.alert"
        )
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        notificationBuilder.setColor(ThemeColors.getNotificationColor(localizedContext))
        notificationBuilder.setContentTitle(title)
        // short content
        notificationBuilder.setContentText(body)
        // big content
        notificationBuilder.setStyle(
            NotificationCompat.BigTextStyle()
                .bigText(body)
                .setBigContentTitle(title)
        )

        val intent = Intent(localizedContext, MainActivity::class.java)
        intent.action = "user_notif_action_open_ma_app"
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("notif_extra_id", notificationId)
        // Pending intents that differ only in extras count as the same. With request code 0, this
        // replaces the one made for any earlier notification and carries the latest id.
        val pendingIntent = PendingIntent.getActivity(
            localizedContext,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // sent when the notification is swiped away
        val deleteNotificationIntent =
            Intent(localizedContext, NotificationActionReceiver::class.java)
        deleteNotificationIntent.action = "usr_notif_action_swipe_out"
        deleteNotificationIntent.putExtra("notif_extra_id", notificationId)
        // FLAG_UPDATE_CURRENT keeps an existing matching broadcast intent and overwrites its
        // extras with this notification id.
        val deleteNotificationPendingIntent = PendingIntent.getBroadcast(
            localizedContext,
            0,
            deleteNotificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        notificationBuilder.setColor(ThemeColors.getNotificationColor(localizedContext))
        notificationBuilder.setPriority(3)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setDeleteIntent(deleteNotificationPendingIntent)
        notificationBuilder.setSound(null)
        notificationBuilder.setShowWhen(true)

        val notificationManager = NotificationManagerCompat.from(localizedContext)
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * The window bounds are seconds of the day, cut down to whole hours; the start is inclusive
     * and the end exclusive. For example, 34200 and 75600 become hours 9 and 21, so 9:00 to 20:59
     * passes. A missing last-shown time reads as 0, so the elapsed seconds count from the epoch
     * and the first call normally passes the interval check.
     */
    fun scheduleNotification(cfg: ProtectionSettings.GenericCompliancePush, wifiOk: Boolean, othersOk: Boolean) {
        val calendar = Calendar.getInstance()
        val currentHour = calendar[Calendar.HOUR_OF_DAY]

        if (currentHour >= TimeUnit.SECONDS.toHours(cfg.notifTimeStart.toLong()) &&
            currentHour < TimeUnit.SECONDS.toHours(cfg.notifTimeEnd.toLong())
        ) {
            val lastTime = AppContainer.getInstance().preferences.getLong("lp_ntf_pr_t_key", 0)
            val timeSinceLast: Long =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastTime)


            if (timeSinceLast > cfg.promtFreqIntervalSec) {
                // Both are cleared so that only the chosen one is posted here. When called from
                // onUnitsUpdated, othersOk true means wifi was the failing part, so the wifi
                // notification is shown.
                clearGeneralNotification()
                clearWifiNotification()
                if (!othersOk) {
                    notifyGeneralCompliance()
                } else {
                    notifyWifiCompliance()
                }
                // The timestamp is stored only on this branch, so the switch below does not
                // restart the interval.
                AppContainer.getInstance().preferences.putLong("lp_ntf_pr_t_key", System.currentTimeMillis(), false)
                return
            }

            // Inside the interval nothing new is posted, except for moving from the wifi
            // notification to the general one when other units now fail.
            if (NotificationHelper.isNotificationActive(91)) {
                // wifi notification is shown
                if (!othersOk) {
                    // other units are misconfigured too, switch to the general notification
                    clearWifiNotification()
                    notifyGeneralCompliance()
                }
            }
        }
    }

    /**
     * Gate order: SDK and login first, then the "wiz_do" preference. Any failure leaves existing
     * notifications as they are.
     */
    override fun onUnitsUpdated(settings: List<ComplianceSettingsUnit>, permissions: List<CompliancePermissionUnit>) {
        if (!SdkUtils.isSdkReady() || !DeviceInfo3.isUserLoggedIn()) {
            return
        }

        if (!AppContainer.getInstance().preferences.getBoolean("wiz_do", false)) {
            return
        }

        val cfg = AppContainer.getInstance().configRepository.config.compliance.genericCompliancePush
        var allOkUnits = true
        var wifiOk = true
        // wifiOk comes from a WIFI unit; if there are several, the last one wins. Ignored types
        // are skipped, and any other misconfigured unit clears allOkUnits.
        for (unit in settings) {
            if (unit.type == ComplianceSettingsUnit.SettingsType.WIFI) {
                wifiOk = !unit.isMisconfigured
                continue
            }

            if (this.ignoredSettings.contains(unit.type)) {
                continue
            }

            if (unit.isMisconfigured) {
                allOkUnits = false
            }
        }

        // missingOthers is true only when the settings passed but a permission is misconfigured.
        // Together these lines make allOkUnits mean that the settings pass and no permission is
        // misconfigured. For example, good settings plus one bad permission gives false, which
        // leads to the general notification.
        val missingOthers = allOkUnits && permissions.any { it.isMisconfigured }
        allOkUnits = allOkUnits && !missingOthers

        // && binds tighter than ||, so this clears when the config is disabled, or when both the
        // other units and wifi are fine.
        if (!cfg.enabled || allOkUnits && wifiOk) {
            clearGeneralNotification()
            clearWifiNotification()
            return
        }

        this.scheduleNotification(cfg, wifiOk, allOkUnits)
    }

    fun clearGeneralNotification() {
        NotificationHelper.cancelNotification(90)
    }

    fun clearWifiNotification() {
        NotificationHelper.cancelNotification(91)
    }

    /**
     * The label is the type plus "_displayed", for example "gen_cpl_displayed".
     */
    fun trackNotificationDisplayed(notificationType: String) {
        ServiceRegistry.getAnalyticsService().trackEvent(
            AnalyticsEvent.Type.app_action,
            "NA",
            "app_assistance",
            "notif",
            notificationType + "_displayed"
        )
    }

    /**
     * The companion is named, so callers write LocalPushTracker.sendLocalPushScheduled. Both
     * methods send a small map as JSON to the ping log.
     */
    companion object LocalPushTracker {
        private val TAG = ComplianceNotifier::class.java.simpleName

        fun sendLocalPushRemoved(pushType: String) {
            val data = HashMap<String, Any?>()
            data["type"] = pushType

            PingManager.getInstance().logMessage(
                PingManager.EventType.local_push_removed,
                SdkUtils.mapToJson(data)
            )
        }

        fun sendLocalPushScheduled(
            pushType: String,
            alert: Boolean,
            sound: Boolean,
            badge: Int
        ) {
            val data = HashMap<String, Any?>()
            data["type"] = pushType
            data["time"] = DateFormatUtils.formatTime(
                System.currentTimeMillis(),
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
            )
            // Booleans are sent as 1 or 0, and badge is passed through unchanged.
            data["alert"] = if (alert) 1 else 0
            data["sound"] = if (sound) 1 else 0
            data["badge"] = badge

            PingManager.getInstance().logMessage(
                PingManager.EventType.local_push_scheduled,
                SdkUtils.mapToJson(data)
            )
        }
    }
}
