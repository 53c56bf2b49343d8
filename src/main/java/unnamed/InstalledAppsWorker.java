package unnamed;

import android.content.Context;

import androidx.work.Data;

import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Installed-app inventory: writes the non-system apps with their permissions to an APPS_INFO zip,
 * which the S3 upload sends with the other driving files. Runs at most every four days.
 */
public class InstalledAppsWorker implements WorkTask {

    public static final String LAST_SYNC_KEY = "inst_apps_lst_sync_t";
    public static final long SYNC_INTERVAL_MS = TimeUnit.DAYS.toMillis(4);

    public static boolean isSyncDue() {
        long last = ServiceLocator3.storageManager.getLong(LAST_SYNC_KEY, 0L);
        return System.currentTimeMillis() - last >= SYNC_INTERVAL_MS;
    }

    @Override
    public void run(Context context, Data inputData, WorkerOutcomeListener listener) {
        try {
            List<InstalledAppScanner.AppInfo> apps = InstalledAppScanner.getInstalledApps(context, true);
            JSONArray array = new JSONArray();
            for (InstalledAppScanner.AppInfo app : apps) {
                JSONObject item = new JSONObject();
                item.put("package", app.packageName);
                item.put("label", app.label);
                item.put("permissions", new JSONArray(app.permissions));
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("apps", array);
            long now = System.currentTimeMillis();
            boolean written = ServiceLocator3.tripFileManager.writeTripEntry(
                    DrivingFileManager.DrivingFileType.APPS_INFO, now, json.toString());
            if (written) {
                ServiceLocator3.storageManager.put(LAST_SYNC_KEY, now, false);
                listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
            } else {
                listener.onOutcome(WorkerOutcomeListener.Outcome.RETRY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onOutcome(WorkerOutcomeListener.Outcome.FAILED);
        }
    }

    @Override
    public void stop() {
    }
}
