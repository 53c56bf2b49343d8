package unnamed;

import com.pririvia.core.common.wrk.WorkScheduler;

/**
 * Server command "spd_l": syncs the speed-limit (SPL) data now.
 */
public class DeviceSpeedJob extends JobBase {

    public DeviceSpeedJob(int id) {
        super(id, 126);
    }

    @Override
    public int runJob() {
        WorkScheduler.scheduleSplSync(0);
        return 4;
    }
}
