/*
 * Runnable that starts the service found through ServiceLocator and then dispatches one AppRequest
 * to it, always in that order.
 */
package unnamed;

public final class PendingRequestRunner implements Runnable {

  public final ServiceLocator owner;
  public final AppRequest request;

  public PendingRequestRunner(ServiceLocator owner, AppRequest request) {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public final void run() {
    ServiceLocator.getService(owner).start();

    ServiceLocator.getService(owner).dispatch(request);
  }
}
