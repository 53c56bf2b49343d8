/*
 * Callback a WorkTask uses to report how its run ended; BaseWorker maps each outcome to a
 * WorkManager Result.
 */
package com.valrazo.infrastructure.workers;

public interface WorkerOutcomeListener {

    public enum Outcome {
        SUCCESS, FAILED, RETRY
    }

    void onOutcome(Outcome outcome);
}
