package unnamed;

import android.content.Context;

import com.pririvia.core.common.wrk.WorkScheduler;
import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the queued driving files (trip, ping, crash zips) through FileUploadManager, one pass
 * at a time. Callers check isUploadInProgress() to hold back work that would compete with it.
 */
public final class DataUploader {

    private static final AtomicBoolean inProgress = new AtomicBoolean(false);

    private DataUploader() {
    }

    public static boolean isUploadInProgress() {
        return inProgress.get();
    }

    /**
     * Called when a trip's files were dumped: uploads them right away, in the background.
     */
    public static void upload(final long tripStartTimestamp) {
        final Context context = ServiceLocator3.appContext;
        BackgroundExecutor.getInstance().execute(() -> {
            PingManager.getInstance().logMessage(PingManager.EventType.debug,
                    "upload after trip " + tripStartTimestamp);
            run(context, true, null);
        });
    }

    /**
     * Runs one upload pass; a pass already running makes this call end at once (callback false).
     * With the Wi-Fi-only switch on and no Wi-Fi, no pass runs: the upload worker waits for Wi-Fi.
     */
    public static void run(Context context, boolean force, final ResultCallback callback) {
        boolean waitForWifi = ServiceLocator3.storageManager.getBoolean("wf_upl_onl_ha", false) && !NetworkUtil.Companion.isWifiConnected(context);
        if (waitForWifi) {
            WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.KEEP);
        }
        if (waitForWifi || !inProgress.compareAndSet(false, true)) {
            if (callback != null) {
                callback.onDone(false);
            }
            return;
        }
        FileUploadManager manager = new FileUploadManager(context, force, () -> {
            inProgress.set(false);
            if (callback != null) {
                callback.onDone(true);
            }
        });
        manager.startUpload();
    }

    public interface ResultCallback {
        void onDone(boolean ran);
    }
}
