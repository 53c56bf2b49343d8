/*
 * Runs a continuation on a finished source task and ties the listener's result to the task the
 * continuation returns. A RuntimeExecutionException whose cause is an Exception fails the result
 * with that cause; any other thrown exception fails it with itself. A null returned task fails the
 * listener with NullPointerException. Otherwise the listener is added for success, failure and
 * cancel on the returned task, all on the default executor.
 */
package unnamed;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

public final class ContinuationRunnable implements Runnable {
    public final Task sourceTask;
    public final ContinuationListener task;

    public ContinuationRunnable(ContinuationListener task, Task sourceTask) {
        this.task = task;
        this.sourceTask = sourceTask;
    }

    @Override
    public final void run() {
        Task task2;
        try {
            task2 = (Task) ContinuationListener.continuationOf(this.task).then(this.sourceTask);
        } catch (RuntimeExecutionException e) {
            // Unwrapping hands the result the continuation's real failure rather than the wrapper.
            if (e.getCause() instanceof Exception) {
                ContinuationListener.resultOf(this.task).setException((Exception) e.getCause());
            } else {
                ContinuationListener.resultOf(this.task).setException(e);
            }
            return;
        } catch (Exception e2) {
            ContinuationListener.resultOf(this.task).setException(e2);
            return;
        }

        if (task2 == null) {
            ContinuationListener listener = this.task;
            NullPointerException nullPointerException = new NullPointerException("Continuation returned null");
            listener.onFailure(nullPointerException);
            return;
        }
        Executor executor = TaskRunners.DEFAULT;
        task2.addOnSuccessListener(executor, this.task);
        task2.addOnFailureListener(executor, this.task);
        task2.addOnCanceledListener(executor, this.task);
    }
}
