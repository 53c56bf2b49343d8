package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Periodic housekeeping: stores the run time read by PeriodicExecutionWorker.isPeriodicRunDue
 * ("lst_prd_wrk_rn_tm") and refreshes the geofences around the current location.
 */
public class PeriodicExecutionTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        ServiceLocator3.storageManager.put("lst_prd_wrk_rn_tm", System.currentTimeMillis(), false);
        PingManager.getInstance().logMessage(PingManager.EventType.develop, "periodic execution");
        GeoFenceUpdates.Companion.onPeriodic(context);
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }
}
