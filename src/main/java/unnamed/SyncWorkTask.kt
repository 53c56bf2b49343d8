/*
 * Runs a frequent-location sync as a work task and reports its result to the worker listener:
 * SUCCESS on onSuccess, FAILED on onError.
 */
package unnamed

import android.content.Context
import com.valrazo.infrastructure.workers.WorkerOutcomeListener

class SyncWorkTask : WorkTask {


    override fun run(
        applicationContext: Context,
        inputData: androidx.work.Data,
        workerOutcomeListener: WorkerOutcomeListener
    ) {
        SyncManager.getInstance()
            .getFrequentLocationSync()
            .syncLocations(SyncResultCallback(workerOutcomeListener))
    }

    /**
     * Does nothing, so a sync already started is not cancelled.
     */
    override fun stop() {

    }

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
