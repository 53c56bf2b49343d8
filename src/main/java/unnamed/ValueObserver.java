/*
 * Callbacks for a stream of values, its error or completion, and its subscription disposable.
 */
package unnamed;

public interface ValueObserver<T>
{
  void onError(Throwable p0);

  void onSubscribe(Disposable2 p0);

  void onNext(T p0);

  void onComplete();
}
