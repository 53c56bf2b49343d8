/*
 * Runnable that holds a service, an EventListener2, an Item and a string from construction and,
 * when run, passes the last three to p on the object returned by service.a.L(), so that call can
 * be queued now and run later on whatever thread runs it.
 */
package unnamed;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class AppMeasurementTask implements Runnable {

    public final AppMeasurementDynamiteService service;
    public final EventListener2 listener;
    public final Item item;
    public final String text;

    public AppMeasurementTask(AppMeasurementDynamiteService appMeasurementDynamiteService, EventListener2 event, Item conditionalUserProperty, String str) {
        this.service = appMeasurementDynamiteService;
        this.listener = event;
        this.item = conditionalUserProperty;
        this.text = str;
    }

    @Override
    public final void run() {
        this.service.a.L().p(this.listener, this.item, this.text);
    }
}
