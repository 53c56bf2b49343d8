/*
 * Wraps a PendingTask and gives the producer side three ways to finish it: with a result, with an
 * error, or by cancelling it. Each throwing setter calls its try- counterpart and throws
 * IllegalStateException when that returns false, so a second completion attempt fails loudly
 * instead of being ignored.
 */
package unnamed;

public class CompletionSource<TResult> {
    /**
     * Created with the source and returned as-is by getTask, so callers can hold on to it before
     * it completes.
     */
    public final PendingTask<TResult> task = new PendingTask<>();

    public void cancel() {
        if (!trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    public void setException(Exception exception) {
        if (!trySetException(exception)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }

    public void setResult(TResult result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    public PendingTask<TResult> getTask() {
        return task;
    }

    public boolean trySetCancelled() {
        return task.trySetCancelled();
    }

    public boolean trySetException(Exception exception) {
        return task.trySetError(exception);
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }
}
