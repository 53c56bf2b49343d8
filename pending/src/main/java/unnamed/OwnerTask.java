/*
 * Connection task that reports through its ServiceClient. Success reports SUCCESS to the progress
 * callbacks and returns true. Failure either triggers the client's local fallback with 16 or
 * reports the status and calls onConnectionFailed.
 */
package unnamed;

import android.os.Bundle;

public final class OwnerTask extends ConnectionTask {
    public final ServiceClient owner;

    public OwnerTask(ServiceClient client, int i, Bundle bundle) {
        super(client, i, null);
        this.owner = client;
    }

    @Override
    public final void handleFailure(ConnectionStatus status) {
        // The fallback needs both the enabled flag and canUseLocalFallback. Otherwise the status
        // is reported before onConnectionFailed runs.
        if (this.owner.isLocalFallbackEnabled() && ServiceClient.canUseLocalFallback(this.owner)) {
            ServiceClient.triggerFallback(this.owner, 16);
            return;
        }
        this.owner.progressCallbacks.onReportResult(status);
        this.owner.onConnectionFailed(status);
    }

    @Override
    public final boolean handleSuccess() {
        this.owner.progressCallbacks.onReportResult(ConnectionStatus.SUCCESS);
        return true;
    }
}
