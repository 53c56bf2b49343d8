/*
 * Blocks a caller until a single-result source signals success, error or completion, using a latch
 * of count one that each terminal callback releases. blockingGet waits, then rethrows a stored
 * error or returns the stored value. cancel and onSubscribe both check for the other, so the
 * subscription is disposed whichever of them runs first.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class BlockingResultFuture<T> extends CountDownLatch implements Observer<T>, CompletableObserver, ResultObserver<T> {
    public volatile boolean disposed;

    public T value;
    public Throwable error;
    public Disposable2 d;

    public BlockingResultFuture() {
        super(1);
    }

    @Override
    public void onSubscribe(Disposable2 d) {
        this.d = d;
        if (disposed) {
            d.dispose();
        }
    }

    /**
     * The wait is skipped when a terminal signal already arrived; after onComplete the value is
     * still null, so null is returned.
     */
    public T blockingGet() {
        if (getCount() != 0) {
            try {
                CoroutineBridge.ensureNotOnMainThread();
                await();
            } catch (InterruptedException ex) {
                cancel();
                throw Exceptions.propagate(ex);
            }
        }

        Throwable e = error;
        if (e != null) {
            throw Exceptions.propagate(e);
        }
        return value;
    }

    @Override
    public void onSuccess(T t) {
        value = t;
        countDown();
    }

    @Override
    public void onError(Throwable t) {
        error = t;
        countDown();
    }

    @Override
    public void onComplete() {
        countDown();
    }

    public void cancel() {
        // The flag is set before d is read, so an onSubscribe that runs later still sees it and
        // disposes.
        disposed = true;
        Disposable2 d = this.d;
        if (d != null) {
            d.dispose();
        }
    }
}
