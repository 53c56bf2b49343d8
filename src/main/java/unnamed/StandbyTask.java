/*
 * Decides when to post the standby notification and posts it. Both run here (source 2) and
 * SmResetTask (source 1) fetch the config with standbyConfig, pass isForceDue as the forced flag
 * and call show. show posts only when forced or when the app is in a bucket above the working set.
 * After posting, it saves the wall-clock time under LAST_SHOW_KEY, which the next isForceDue call
 * measures from, and logs the show.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * App-standby handling: while the app sits in a restricted standby bucket (or when forced) it
 * shows a short-lived notification that brings the user back, so the system keeps running the
 * SDK's background work. The duration comes from the standby config (reset_act_dur_sec).
 */
public class StandbyTask implements WorkTask {

    public static final String CHANNEL_ID = "sdk_standby_channel";
    /**
     * A fixed id makes each show replace the earlier notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 77;
    public static final String LAST_SHOW_KEY = "stb_lst_shw_t";

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        PowerSettings.StandbyConfig config = standbyConfig();
        if (config != null && config.isEnabled()) {
            show(context, config.getResetActDurSec(), isForceDue(config), 2);
        }
        // SUCCESS is reported even when nothing was shown, so the worker is never retried.
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }

    static PowerSettings.StandbyConfig standbyConfig() {
        // With no config loaded, this returns null, which both callers treat as disabled.
        if (!ServiceLocator3.configController.hasConfig()) {
            return null;
        }
        return ServiceLocator3.configController.getConfig().getCompliance().getPsm().getStandby();
    }

    /**
     * Due when the last show is older than force_show_period_sec (0 disables forcing).
     */
    static boolean isForceDue(PowerSettings.StandbyConfig config) {
        // For example, 86400 s gives 86,400,000 ms. When nothing has been stored, last is 0, so
        // the first check is due at once.
        long period = config.getForceShowPeriodSec() * 1000L;
        if (period <= 0) {
            return false;
        }
        long last = ServiceLocator3.storageManager.getLong(LAST_SHOW_KEY, 0L);
        return System.currentTimeMillis() - last > period;
    }

    static boolean isRestrictedBucket(Context context) {
        // Standby buckets only exist from API 28 on, so older devices never count as restricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Bucket values grow with restriction: active is 10, working set 20, frequent 30, rare 40
        // and restricted 45. Anything above 20 therefore counts.
        return usm != null && usm.getAppStandbyBucket() > UsageStatsManager.STANDBY_BUCKET_WORKING_SET;
    }

    public static void show(Context context, int durationSec, boolean forced, int source) {
        if (!forced && !isRestrictedBucket(context)) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists changes nothing, so creating it on every
            // show is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Background activity",
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setTimeoutAfter(Math.max(1, durationSec) * 1000L);
        android.content.Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the package has no launch activity, the notification is posted without a tap
        // action.
        if (launch != null) {
            builder.setContentIntent(android.app.PendingIntent.getActivity(context, NOTIFICATION_ID, launch,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
        // The time is stored only after posting, so a skipped show leaves the force timer running.
        ServiceLocator3.storageManager.put(LAST_SHOW_KEY, System.currentTimeMillis(), false);
        PingManager.getInstance().logMessage(PingManager.EventType.standby_reset,
                "show dur: " + durationSec + ", forced: " + forced + ", source: " + source);
    }
}
