/*
 * Task that, when started, forwards an activity-started event to the host's measurement service,
 * passing the activity wrapped by RemoteWrapper and the timestamp this task inherits from
 * MeasurementTask.
 */
package unnamed;

import android.app.Activity;

public final class ActivityStartedHandler extends MeasurementTask {
    public final Activity activity;
    public final LifecycleCallbacks params;

    @Override
    public final void start() {
        Preconditions2.checkNotNull(MeasurementHost.getService(this.params.host)).onActivityStarted(RemoteWrapper.wrap(this.activity), this.timestamp);
    }

    public ActivityStartedHandler(LifecycleCallbacks params, Activity activity) {
        super(params.host, true);
        this.params = params;
        this.activity = activity;
    }
}
