/*
 * Queued task that asks the measurement service for the cached app instance ID. On execute, the
 * service from MeasurementDelegate.getService goes through Preconditions2.checkNotNull before the
 * callback is passed on.
 */
package unnamed;

// Requests the cached app instance ID and hands it to the callback.

public final class ClientAppInstanceIdTask extends MeasurementTask {
    public final AppInstanceIdCallback callback;
    public final MeasurementDelegate owner;

    public ClientAppInstanceIdTask(MeasurementDelegate delegate,
                                   AppInstanceIdCallback callback) {
        super(delegate, true);
        this.owner = delegate;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        Preconditions2.checkNotNull(MeasurementDelegate.getService(owner))
                      .getCachedAppInstanceId(callback);
    }

    @Override
    public final void notifyFailure() {
        // On failure the callback still gets an answer, null, so a caller waiting for it is not
        // left without a reply.
        callback.onResult(null);
    }
}
