/*
 * Task that asks the measurement service to log one event, with its name, origin, parameter Bundle
 * and two flags. The timestamp given to the constructor is optional. When it is missing, the task
 * uses its inherited defaultTimestamp.
 */
package unnamed;

import android.os.Bundle;

// Runs the request to log the event.

public final class LoggedEventTask extends MeasurementTask {
    public final String eventOrigin;
    public final Long timestampMillis;
    public final Bundle params;
    public final boolean realtime;
    public final String eventName;
    public final MeasurementDelegate owner;
    public final boolean immediate;

    public LoggedEventTask(MeasurementDelegate delegate, Long timestampMillis,
                                  String eventName, String eventOrigin, Bundle params,
                                  boolean realtime, boolean immediate) {
        super(delegate, true);
        this.owner = delegate;
        this.timestampMillis = timestampMillis;
        this.eventName = eventName;
        this.eventOrigin = eventOrigin;
        this.params = params;
        this.realtime = realtime;
        this.immediate = immediate;
    }

    @Override
    public final void execute() {
        long timestamp;
        // A null timestampMillis falls back to the inherited defaultTimestamp; this check also
        // avoids unboxing null into the primitive long, which would throw NullPointerException.
        if (this.timestampMillis == null) {
            timestamp = this.defaultTimestamp;
        }
        else {
            timestamp = this.timestampMillis;
        }
        Preconditions2.checkNotNull(MeasurementDelegate.getService(owner))
                      .logEvent(eventName, eventOrigin, params, realtime, immediate, timestamp);
    }
}
