/*
 * Disconnects the service when an inactivity timeout fires, but only if it is still connected. The
 * check and the disconnect run on the main thread, and the disconnect is logged first.
 */
package unnamed;

public final class InactivityHandler extends ServiceHandler {
  public final ClarityService service;

  public InactivityHandler(ClarityService service, ClarityComponent component) {
    super(component);
    this.service = service;
  }

  @Override
  public final void onInactivityTimeout() {
    service.ensureMainThread();

    if (!service.isConnected()) return;

    service.component.getLogger().getInfo().log("Inactivity, disconnecting from the service");
    service.disconnect();
  }
}
