package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Task of TestWorker: logs that the worker chain ran and succeeds.
 */
public class TestTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        PingManager.getInstance().logMessage(PingManager.EventType.develop, "test worker run");
        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
    }

    @Override
    public void stop() {
    }
}
