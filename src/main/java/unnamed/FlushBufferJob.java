package unnamed;

import com.pririvia.core.common.wrk.WorkScheduler;
import com.valrazo.infrastructure.workers.BaseWorker;

/**
 * Server command "upload_all": dumps the buffered ping events to a file now and uploads every
 * queued file, replacing any upload run already scheduled.
 */
public class FlushBufferJob extends JobBase {

    public FlushBufferJob(int id) {
        super(id, 129);
    }

    @Override
    public int runJob() {
        PingManager.getInstance().flushAsync();
        WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.HARD_REPLACE);
        return 4;
    }
}
