/*
 * Keeps the first item it receives, then disposes the upstream and counts down; an error is stored
 * only when no item came first.
 */
package unnamed;

public final class BlockingFirstValueObserver<T> extends BlockingObserverBase<T> {
    @Override
    public void onNext(T t) {
        if (this.value == null) {
            this.value = t;
            this.upstream.dispose();
            countDown();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (this.value == null) {
            this.error = t;
        }
        countDown();
    }
}
