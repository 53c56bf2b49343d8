/*
 * Stops one work item inside a database transaction. Foreground stops go straight to the
 * processor. Other stops first reset a stored RUNNING state to ENQUEUED, unless the work is
 * enqueued in the foreground, and then ask the processor to stop it. The transaction is marked
 * successful only after the stop and the log, and it is always ended in finally.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

/**
 * Stops an in-progress worker.
 *
 */

public class StopWorkRunnable implements Runnable {

    public static final String TAG = Logger2.createTag("StopWorkRunnable");

    public final WorkTaskHost workManager;
    public final String workSpecId;
    public final boolean foreground;

    public StopWorkRunnable(WorkTaskHost workManager, String workSpecId, boolean foreground) {
        this.workManager = workManager;
        this.workSpecId = workSpecId;
        this.foreground = foreground;
    }

    @Override
    public void run() {
        WorkDatabase workDatabase = workManager.getWorkDatabase();
        WorkProcessor processor = workManager.getProcessor();
        WorkSpecDao workSpecDao = workDatabase.l();
        workDatabase.beginTransaction();
        try {
            // Read once, inside the transaction, before any state is changed.
            boolean isForegroundWork = processor.isEnqueuedInForeground(workSpecId);

            boolean stopped;
            if (foreground) {
                stopped = workManager.getProcessor().stopForegroundWork(workSpecId);
            } else {
                // Work stored as RUNNING is reset, unless it runs in the foreground (stopWork leaves
                // foreground work running), so after the stop it is not left RUNNING.
                if (!isForegroundWork && workSpecDao.getState(workSpecId) == WorkInfo2.State.RUNNING) {
                    workSpecDao.setState(WorkInfo2.State.ENQUEUED, workSpecId);
                }
                stopped = workManager.getProcessor().stopWork(workSpecId);
            }

            Logger2.get().debug(TAG, String.format("StopWorkRunnable for %s; Processor.stopWork = %s", workSpecId, stopped));
            // If anything above throws, this call is skipped and endTransaction rolls back the
            // ENQUEUED reset.
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
    }
}
