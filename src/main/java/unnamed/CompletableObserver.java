/*
 * Callbacks for a source that ends with completion or an error and delivers no values, plus its
 * subscription disposable.
 */
package unnamed;

public interface CompletableObserver {
    void onComplete();

    void onError(Throwable p0);

    void onSubscribe(Disposable2 p0);
}
