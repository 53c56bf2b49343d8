/*
 * A work task that renews the transition registration and reports SUCCESS once restart returns,
 * since register logs its failures instead of throwing them; stop() has nothing to cancel.
 */
package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Re-registers the Activity Transition updates (TransitionApiRestartWorker's periodic job).
 */
public class TransitionRestartTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        TransitionDetection.restart(context);
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }
}
