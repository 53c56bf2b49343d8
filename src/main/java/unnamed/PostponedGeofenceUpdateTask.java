package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * The delayed geofence re-registration: sends a geofence update for the reason the scheduler put
 * under "start_reason_key".
 */
public class PostponedGeofenceUpdateTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        String reason = inputData != null ? inputData.getString("start_reason_key") : null;
        if (reason == null) {
            reason = "postponed";
        }
        GeoFenceUpdates.Companion.onGenericUpdate(context, reason);
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }
}
