package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Speed-limit (SPL) data sync. The SPL samples travel inside the queued driving files, so the sync
 * runs an upload pass of those files; WorkScheduler holds it back while an upload is running. Its
 * worker runs it on the main thread, so the pass (which reads the database) runs in the background.
 */
public class SplSyncTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, final WorkerOutcomeListener listener) {
        BackgroundExecutor.getInstance().execute(() ->
                DataUploader.run(context, false, ran -> listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS)));
    }

    @Override
    public void stop() {
    }
}
