/*
 * Work task that fetches the driver's overall score and caches it as JSON. Without a driver guid
 * it succeeds without a request. A null score asks for another attempt, and a received score is
 * stored before reporting success.
 */
package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Refreshes the driver's overall score (GET drivers/{guid}/overall_score) and stores it under the
 * OverallScore storage key, where the app's statistics read it.
 */
public class StatsUpdateTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, final WorkerOutcomeListener listener) {
        String guid = ServiceLocator3.userData.getDriverGuid();
        // With no driver yet, the task reports success so it is not rescheduled pointlessly.
        if (guid == null || guid.isEmpty()) {
            listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            return;
        }
        OverallScoreApi api = new OverallScoreApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON));
        api.fetchOverallScore(guid, score -> {
            // A null score is treated as a failed fetch, and RETRY asks the worker to run again
            // later.
            if (score == null) {
                listener.onOutcome(WorkerOutcomeListener.Outcome.RETRY);
                return;
            }
            // The key is derived from the OverallScore class, so readers that look up the same
            // class find this JSON.
            ServiceLocator3.storageManager.putString(StorageKeys.INSTANCE.keyFor(OverallScore.class),
                    ServiceLocator3.gson.toJson(score), false);
            listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
        });
    }

    @Override
    public void stop() {
    }
}
