/*
 * A work task and static entry point that re-run the standby prompt and keep a repeating chain
 * going through an elapsed-time alarm. Both run and the RstBroadcastReceiver path end in reset.
 * reset stops early unless the SDK is ready and a standby config is enabled. It then logs the
 * current standby bucket, asks StandbyTask to show its prompt, and schedules the next broadcast.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.work.Data;

import com.pririvia.core.common.receivers.RstBroadcastReceiver;
import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Standby-mode ("SM") reset: when the standby config is enabled it shows the standby prompt for
 * reset_act_dur_sec and arms the next reset alarm (RstBroadcastReceiver, action 1) after
 * reset_act_interval_sec.
 */
public class SmResetTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        // SUCCESS is reported even when reset returned early, so a disabled or unready SDK never
        // causes a retry.
        reset(context);
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }

    public static void reset(Context context) {
        if (!SdkUtils.isSdkReady()) {
            return;
        }
        PowerSettings.StandbyConfig config = StandbyTask.standbyConfig();
        if (config == null || !config.isEnabled()) {
            return;
        }
        PingManager.getInstance().logMessage(PingManager.EventType.standby_reset,
                BluetoothSupport.utils.getAppStandbyBucketName(context));
        // Source 1 tags this path in the show log; StandbyTask.run passes 2. show still does
        // nothing unless the reset is forced or the app is in a restricted bucket.
        StandbyTask.show(context, config.getResetActDurSec(), StandbyTask.isForceDue(config), 1);

        int intervalSec = config.getResetActIntervalSec();
        // An interval of 0 or less arms no next alarm, which ends the chain.
        if (intervalSec > 0) {
            Intent intent = new Intent(context, RstBroadcastReceiver.class).putExtra("action_type", 1);
            // The same request code and intent give the same PendingIntent on every reset, so
            // FLAG_UPDATE_CURRENT refreshes it instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            SdkUtils.setAlarm(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + intervalSec * 1000L, pendingIntent, context);
        }
    }
}
