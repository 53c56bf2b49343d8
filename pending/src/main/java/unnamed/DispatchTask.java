/*
 * Runnable that, when run, calls prepare on the locator's delegate and then passes the request and
 * callback to dispatchWithoutValue or dispatchWithValue, depending on whether the request's target
 * currently holds a null value.
 */
package unnamed;

public final class DispatchTask implements Runnable {

  public DispatchTask(ServiceLocator serviceLocator, TaskRequest request, Request3 callback) {
    this.dispatcher = serviceLocator;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // prepare runs first on each run, before either dispatch path is taken.
    ServiceLocator.getDelegate(this.dispatcher).prepare();

    if (this.request.target.getValue() == null) {
      ServiceLocator.getDelegate(this.dispatcher).dispatchWithoutValue(this.request, this.callback);
    } else {
      ServiceLocator.getDelegate(this.dispatcher).dispatchWithValue(this.request, this.callback);
    }
  }

  public final TaskRequest request;

  public final Request3 callback;

  public final ServiceLocator dispatcher;
}
