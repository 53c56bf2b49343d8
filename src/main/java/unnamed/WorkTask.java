package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * The job a BaseWorker runs. The task reports how it ended through the listener, possibly later
 * and on another thread; stop() is called when WorkManager stops the worker.
 */
public interface WorkTask {

    void run(Context context, Data inputData, WorkerOutcomeListener listener);

    void stop();
}
