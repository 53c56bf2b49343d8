package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Fetches the core config from the server (input "force_update_key" asks for a full fetch, as if
 * nothing were cached) and stores it; a failed fetch is retried by WorkManager.
 */
public class CoreConfigSyncTask implements WorkTask {

    private volatile boolean stopped;

    @Override
    public void run(Context context, Data inputData, final WorkerOutcomeListener listener) {
        boolean force = inputData != null && inputData.getBoolean("force_update_key", false);
        PingManager.getInstance().logMessage(PingManager.EventType.core_config_request, "force: " + force);
        ServiceLocator3.configController.fetchConfig(force, true, new ConfigManager.UpdateCallback() {
            @Override
            public void onUpdated() {
                listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            }

            @Override
            public void onFailed(int errorCode) {
                listener.onOutcome(stopped ? WorkerOutcomeListener.Outcome.FAILED
                        : WorkerOutcomeListener.Outcome.RETRY);
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
