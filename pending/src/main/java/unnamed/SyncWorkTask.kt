package unnamed

import android.content.Context
import com.valrazo.infrastructure.workers.WorkerOutcomeListener

class SyncWorkTask : WorkTask {


    override fun execute(
        applicationContext: Context,
        inputData: androidx.work.b?,
        workerOutcomeListener: WorkerOutcomeListener
    ) {
        // The outcome arrives later through the callback, not when execute returns.
        SyncManager.getInstance()
            .getFrequentLocationSync()
            .startSyncIfRequired(SyncResultCallback(workerOutcomeListener))
    }

    override fun onStop() {

    }

    /**
     * This maps the sync result onto the worker outcome: success becomes SUCCESS and error becomes
     * FAILED.
     */
    class SyncResultCallback(private val result: WorkerOutcomeListener) :
        FrequentLocationSync.SyncListener {

        override fun onSuccess() {
            result.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS)
        }

        override fun onError() {
            result.onOutcome(WorkerOutcomeListener.Outcome.FAILED)
        }
    }
}
