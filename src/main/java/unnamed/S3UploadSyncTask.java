package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

/**
 * Uploads the queued trip, ping and crash zips. With the Wi-Fi-only switch on ("wf_upl_onl_ha")
 * and no Wi-Fi, an unforced run waits for a later retry.
 */
public class S3UploadSyncTask implements WorkTask {

    @Override
    public void run(Context context, Data inputData, final WorkerOutcomeListener listener) {
        boolean force = inputData != null && inputData.getBoolean("force_upload", false);
        boolean wifiOnly = ServiceLocator3.storageManager.getBoolean("wf_upl_onl_ha", false);
        if (!force && wifiOnly && !NetworkUtil.Companion.isWifiConnected(context)) {
            listener.onOutcome(WorkerOutcomeListener.Outcome.RETRY);
            return;
        }
        DataUploader.run(context, force, ran -> listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS));
    }

    @Override
    public void stop() {
    }
}
