/*
 * Work task that uploads locally stored wifi entries. It reports success without sending anything
 * when wifi stats are disabled in the trip-detection config or the store holds no entries.
 * Otherwise it posts the list through a GZIP-compressed request. On a 200 response it clears the
 * store and saves any returned entry as JSON. stop does nothing.
 */
package unnamed;

import android.content.Context;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import java.util.List;

/**
 * Uploads collected wifi information if available
 */
public class WifiListUploadWorker implements WorkTask {

    @Override
    public void stop() {
    }

    @Override
    public void run(Context context, androidx.work.Data inputData, final WorkerOutcomeListener workerOutcomeListener) {
        // Disabled stats count as SUCCESS, so nothing is reported as failed.
        boolean wifiEnabled = ServiceLocator3.configController.getConfig().getTripDetection()
                .getConnectivityTriggersConfig().getWifiTriggerConfig().getStatsEnabled();
        if (!wifiEnabled) {
            workerOutcomeListener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            return;
        }
        List wifiList = WifiStore.getEntries();
        // A null list and an empty list are both treated as nothing to send.
        if (wifiList == null || wifiList.isEmpty()) {
            workerOutcomeListener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            return;
        }

        WifiEventsApi api = new WifiEventsApi(ServiceLocator3.networkManager.createRequest(CompressionType.GZIP));
        // The outcome is reported only from this callback, not by run itself.
        api.sendEvents(wifiList, (statusCode, data) -> onUploadResult(workerOutcomeListener, statusCode, data));
    }

    public static void onUploadResult(final WorkerOutcomeListener workerOutcomeListener, int statusCode, SessionEvent.Envelope<WifiEntry> data) {
        // Only exactly 200 counts as success; any other code reports FAILED and leaves the stored
        // entries in place.
        if (statusCode == 200) {
            // The store is cleared even when data is null, in which case nothing new is saved.
            WifiStore.clear();
            if (data != null) {
                saveWifiList((WifiEntry) data.getData());
            }
            workerOutcomeListener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
        } else {
            workerOutcomeListener.onOutcome(WorkerOutcomeListener.Outcome.FAILED);
        }
    }

    public static void saveWifiList(WifiEntry data) {
        String text = ServiceLocator3.gson.toJson(data);

        ServiceLocator3.storageManager.putString("pref_wifi_d_list", text, false);
    }
}
