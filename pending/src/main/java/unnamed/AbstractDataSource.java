/*
 * Holds the state of one asynchronous result (in progress, succeeded or failed), along with its
 * value, progress and extras, and delivers changes to subscribed listeners on the executor each
 * one chose. Producers call setResult, setFailure and setProgress. Each of these first changes
 * state under the object lock and then notifies outside it, so listener code never runs while the
 * lock is held. Once the status leaves IN_PROGRESS or the source is closed, further updates are
 * rejected. Values handed to the source are owned by it and are passed to releaseResult when they
 * are replaced, rejected or closed.
 */
package unnamed;

import android.util.Pair;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class AbstractDataSource<T> implements DataSource2<T> {
    public boolean closed;
    /**
     * Latest value. close sets it to null, and any value it replaces is passed to releaseResult.
     */
    public T result;
    public Throwable failure;
    public float progress;
    public DataSourceStatus status;
    public Map<String, Object> extras;
    /**
     * Listener and executor pairs. Entries are added only while IN_PROGRESS and are dropped on
     * close. The concurrent queue lets notification loops iterate while another thread subscribes.
     */
    public final ConcurrentLinkedQueue<Pair<LifecycleListener2<T>, Executor>> subscribers;

    /**
     * Process-wide hook, read on each result notification; when non-null it wraps the runnable
     * before it reaches the listener's executor.
     */
    public static volatile RunnableDecorator decorator;

    public enum DataSourceStatus {
        IN_PROGRESS,
        SUCCESS,
        FAILURE;

        private DataSourceStatus() {
        }
    }

    public interface RunnableDecorator {
        Runnable decorate(Runnable runnable, String tag);
    }

    public AbstractDataSource() {
        this.result = null;
        this.failure = null;
        this.progress = 0.0F;
        this.closed = false;
        this.status = DataSourceStatus.IN_PROGRESS;
        this.subscribers = new ConcurrentLinkedQueue<>();
    }

    /**
     * Only the first call sets closed and takes the value; later calls return false without
     * notifying again.
     */
    @Override
    public boolean close() {
        T resultToRelease;
        synchronized (this) {
            if (this.closed) {
                return false;
            }

            this.closed = true;
            resultToRelease = this.result;
            this.result = null;
        }

        // The release happens outside the lock, so releaseResult code does not hold up threads
        // reading state.
        if (resultToRelease != null) {
            releaseResult(resultToRelease);
        }

        // A source closed before finishing reports onCancellation, since at this point isFailed is
        // false and isClosedAndFinished is true. A finished source has already notified, so
        // nothing is sent.
        if (!this.isFinished()) {
            this.notifyAllSubscribers();
        }

        synchronized (this) {
            this.subscribers.clear();
            return true;
        }

    }

    /**
     * A closed source ignores the subscriber. While IN_PROGRESS the subscriber is queued for later
     * events, and if a value or final status already exists it is also notified at once, so a
     * subscriber arriving after an intermediate result still sees it.
     */
    @Override
    public void subscribe(LifecycleListener2<T> subscriber, Executor executor) {
        Preconditions.g(subscriber);
        Preconditions.g(executor);
        boolean isFinished = false;
        synchronized (this) {
            if (this.closed) {
                return;
            }

            if (this.status == DataSourceStatus.IN_PROGRESS) {
                this.subscribers.add(Pair.create(subscriber, executor));
            }

            if (this.hasResult() || this.isFinished() || this.isClosedAndFinished()) {
                isFinished = true;
            }
        }

        if (isFinished) {
            notifyDataSubscriber(subscriber, executor, this.isFailed(), this.isClosedAndFinished());
        }
    }

    /**
     * Failure takes precedence over cancellation, which takes precedence over a new result. The
     * chosen callback runs on the given executor, after optional decoration.
     */
    public void notifyDataSubscriber(final LifecycleListener2<T> subscriber, Executor executor, final boolean isFailure, final boolean isCancellation) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (isFailure) {
                    subscriber.onFailure(AbstractDataSource.this);
                } else if (isCancellation) {
                    subscriber.onCancellation(AbstractDataSource.this);
                } else {
                    subscriber.onNewResult(AbstractDataSource.this);
                }

            }
        };
        RunnableDecorator runnableDecorator = getExecutorDecorator();
        if (runnableDecorator != null) {
            runnable = runnableDecorator.decorate(runnable, "AbstractDataSource_notifyDataSubscriber");
        }

        executor.execute(runnable);
    }

    /**
     * Both flags are read once before the loop, so every subscriber gets the same kind of callback
     * even if the state changes mid-loop.
     */
    public final void notifyAllSubscribers() {
        boolean isFailed = this.isFailed();
        boolean isClosedAndFinished = this.isClosedAndFinished();
        Iterator<Pair<LifecycleListener2<T>, Executor>> iterator = this.subscribers.iterator();

        while (iterator.hasNext()) {
            Pair<LifecycleListener2<T>, Executor> pair = iterator.next();
            this.notifyDataSubscriber(pair.first, pair.second, isFailed, isClosedAndFinished);
        }
    }

    /**
     * Calls onProgressUpdate for each subscriber. Unlike result notifications, these runnables are
     * not passed through the decorator.
     */
    public void notifyUpdated() {
        Iterator<Pair<LifecycleListener2<T>, Executor>> iterator = this.subscribers.iterator();

        while (iterator.hasNext()) {
            final Pair<LifecycleListener2<T>, Executor> pair = iterator.next();
            pair.second.execute(new Runnable() {
                public void run() {
                    pair.first.onProgressUpdate(AbstractDataSource.this);
                }
            });
        }

    }

    public boolean setFailure(Throwable throwable) {
        return this.setFailure(throwable, null);
    }

    @Override
    public boolean isPrefetch() {
        return false;
    }

    /**
     * Hook for subclasses to free a value the source no longer holds; the base version does
     * nothing.
     */
    public void releaseResult(T result) {
    }

    /**
     * True when the source was closed while still IN_PROGRESS, which is the case reported as
     * cancellation.
     */
    public final synchronized boolean isClosedAndFinished() {
        return this.isClosed() && !this.isFinished();
    }

    @Override
    public synchronized T getResult() {
        return this.result;
    }

    @Override
    public synchronized boolean hasResult() {
        return this.result != null;
    }

    @Override
    public synchronized boolean isFinished() {
        return this.status != DataSourceStatus.IN_PROGRESS;
    }

    public synchronized boolean isFailed() {
        return this.status == DataSourceStatus.FAILURE;
    }

    @Override
    public synchronized Throwable getFailure() {
        return this.failure;
    }

    @Override
    public synchronized float getProgress() {
        return this.progress;
    }

    public synchronized boolean isClosed() {
        return this.closed;
    }

    @Override
    public Map<String, Object> getExtras() {
        return this.extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public boolean setFailure(Throwable throwable, Map<String, Object> extras) {
        boolean failed = this.markFailed(throwable, extras);
        if (failed) {
            this.notifyAllSubscribers();
        }

        return failed;
    }

    /**
     * Only the first failure while open and IN_PROGRESS counts. A second call, or a call after
     * success or close, returns false and leaves failure and extras unchanged.
     */
    public final synchronized boolean markFailed(Throwable throwable, Map<String, Object> extras) {
        if (!this.closed && this.status == DataSourceStatus.IN_PROGRESS) {
            this.status = DataSourceStatus.FAILURE;
            this.failure = throwable;
            this.extras = extras;
            return true;
        } else {
            return false;
        }
    }

    public boolean setProgress(float progress) {
        boolean updated = this.updateProgress(progress);
        if (updated) {
            this.notifyUpdated();
        }

        return updated;
    }

    /**
     * Progress can only rise: with progress at 0.5, a value of 0.3 is rejected and 0.7 is
     * accepted. Equal values are accepted and still notify.
     */
    public final synchronized boolean updateProgress(float progress) {
        if (!this.closed && this.status == DataSourceStatus.IN_PROGRESS) {
            if (progress < this.progress) {
                return false;
            } else {
                this.progress = progress;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Extras are replaced before the state check, so they change even when the result is rejected.
     */
    public boolean setResult(T value, boolean isLast, Map<String, Object> extras) {
        this.setExtras(extras);
        boolean updated = this.setResultInternal(value, isLast);
        if (updated) {
            this.notifyAllSubscribers();
        }

        return updated;
    }

    /**
     * Takes ownership of value either way. If rejected, value itself is released; if accepted, the
     * previous result is released unless it is the same object. Example: holding A, setResult(B,
     * false) releases A and stays IN_PROGRESS; then setResult(B, true) releases nothing, marks
     * SUCCESS and sets progress to 1.0.
     */
    public final boolean setResultInternal(T value, boolean isLast) {
        T resultToRelease = value;

        try {
            synchronized (this) {
                if (!this.closed && this.status == DataSourceStatus.IN_PROGRESS) {
                    if (isLast) {
                        this.status = DataSourceStatus.SUCCESS;
                        this.progress = 1.0F;
                    }

                    if (this.result != value) {
                        resultToRelease = this.result;
                        this.result = value;
                    } else {
                        resultToRelease = null;
                    }

                    return true;
                } else {
                    return false;
                }
            }
        } finally {
            // Runs in finally after the lock is left, so the release happens on both return paths.
            if (resultToRelease != null) {
                this.releaseResult(resultToRelease);
            }

        }
    }

    public static RunnableDecorator getExecutorDecorator() {
        return decorator;
    }
}
