/*
 * Builds a periodic work request for a ListenableWorker class from a repeat interval given in any
 * TimeUnit, and refuses at build time the settings that fail the two checks in c().
 */
package unnamed;

import androidx.work.ListenableWorker;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends ui3 {

    public static final class Builder extends ui3.a<PeriodicWorkRequest.Builder, PeriodicWorkRequest> {

        public Builder(
                Class<? extends ListenableWorker> workerClass,
                long repeatInterval,
                TimeUnit repeatIntervalTimeUnit) {
            super(workerClass);
            // The interval is converted to milliseconds first, so 15 with TimeUnit.MINUTES is
            // handed on as 900000.
            c.f(repeatIntervalTimeUnit.toMillis(repeatInterval));
        }

        @Override
        public PeriodicWorkRequest c() {
            // c() throws IllegalArgumentException instead of returning a request when either check
            // holds, so no request object exists for those settings.
            if (a && c.j.h()) {
                throw new IllegalArgumentException(
                        "Cannot set backoff criteria on an idle mode job");
            }
            if (c.q) {
                throw new IllegalArgumentException("PeriodicWorkRequests cannot be expedited");

            }
            return new PeriodicWorkRequest(this);
        }

        @Override
        public Builder d() {
            return this;
        }
    }

    public PeriodicWorkRequest(PeriodicWorkRequest.Builder builder) {
        super(builder.b, builder.c, builder.d);
    }
}
