/*
 * Job built with the fixed code 102 and a flag; each run schedules a core config sync and returns
 * 4.
 */
package unnamed;

import com.pririvia.core.common.wrk.WorkScheduler;

public class ScreenLockJob extends JobBase {
    public boolean enabled;

    public ScreenLockJob(int i, boolean z) {
        super(i, 102);
        this.enabled = z;
    }

    public int runJob() {
        WorkScheduler.scheduleCoreConfigSync(true);
        ServiceLocator3.applicationApi.getBackgroundStateObserver();
        return 4;
    }
}
