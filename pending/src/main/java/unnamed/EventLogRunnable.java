/*
 * Captures a measurement service, a listener, an event name and an origin, so that a call into the
 * service's internal object with those three values runs later on whichever thread executes this
 * Runnable.
 */
package unnamed;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class EventLogRunnable implements Runnable {
    public final AppMeasurementDynamiteService service;
    public final EventListener2 listener;
    public final String eventName;
    public final String origin;

    public EventLogRunnable(AppMeasurementDynamiteService service, EventListener2 listener, String eventName, String origin) {
        this.service = service;
        this.listener = listener;
        this.eventName = eventName;
        this.origin = origin;
    }

    @Override
    public final void run() {
        this.service.a.L().T(this.listener, this.eventName, this.origin);
    }
}
