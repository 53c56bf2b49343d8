/*
 * Fetches user properties from the measurement service on a worker thread and publishes them
 * through a shared AtomicReference, which is also the monitor the caller waits on. Every path sets
 * the reference, using an empty list when no service is connected or the remote call fails. The
 * notify in finally then wakes the waiting thread.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class GetUserPropertiesRunnable implements Runnable {

    public final AtomicReference result;
    public final String origin;
    public final String name;
    public final AppRequest config;
    public final boolean includeInternal;
    public final AnalyticsService owner;


    public GetUserPropertiesRunnable(AnalyticsService owner, AtomicReference result, String eventHandler, String origin, String name, AppRequest config, boolean includeInternal) {
        this.owner = owner;
        this.result = result;
        this.origin = origin;
        this.name = name;
        this.config = config;
        this.includeInternal = includeInternal;
    }

    @Override
    public final void run() {
        // Holding the reference's monitor is required for notify, and it keeps the result write
        // and the wakeup together for the waiter.
        synchronized (this.result) {
            try {
                MeasurementServiceApi service = AnalyticsService.getService(this.owner);
                if (service == null) {
                    this.owner.appMeasurement.getLogger().warning().log("(legacy) Failed to get user properties; not connected to service", null, this.origin, this.name);
                    this.result.set(Collections.emptyList());
                } else {
                    // isEmpty is true for a null argument, so this branch runs and config must not
                    // be null.
                    if (TextUtils.isEmpty(null)) {
                        Preconditions2.checkNotNull(this.config);
                        this.result.set(service.queryUserProperties(this.origin, this.name, this.includeInternal, this.config));
                    } else {
                        this.result.set(service.queryUserPropertiesBasic(null, this.origin, this.name, this.includeInternal));
                    }
                    // The service is released only after a successful query, while the no-service
                    // and RemoteException paths skip the release.
                    AnalyticsService.releaseService(this.owner);
                }
            } catch (RemoteException e) {
                this.owner.appMeasurement.getLogger().warning().log("(legacy) Failed to get user properties; remote exception", null, this.origin, e);
                this.result.set(Collections.emptyList());
            } finally {
                // Wake the thread waiting for the result on every path.
                this.result.notify();
            }
        }
    }
}
