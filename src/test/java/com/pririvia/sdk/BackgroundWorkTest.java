/*
 * Runs the SDK's WorkManager jobs inside a Robolectric app after Onboarding.signIn, then checks
 * what reaches the Backend rule or local storage. HostProcess prepares each test's process before
 * the app's own start-up: it names the process, marks the cellular network as validated, and
 * installs a new WorkManagerImpl delegate. Each test then triggers work through WorkScheduler or
 * system broadcasts and polls with Backend.waitFor, reading unique-work states through state and
 * info. The upload test drives WorkManager's network constraint by editing the shadow
 * ConnectivityManager and replaying its callbacks by hand.
 */
package com.pririvia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.pririvia.bestdriver.Backend;
import com.pririvia.bestdriver.LicensedTestApplication;
import com.pririvia.bestdriver.Onboarding;
import com.pririvia.core.common.wrk.WorkScheduler;
import com.valrazo.infrastructure.workers.BaseWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import unnamed.ClientCommandApi;
import unnamed.CompressionType;
import unnamed.DataUploader;
import unnamed.FileStorage;
import unnamed.InstalledAppsWorker;
import unnamed.OverallScore;
import unnamed.PingManager;
import unnamed.ServiceLocator3;
import unnamed.StorageKeys;

/** The SDK's background work on the running app, after sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackgroundWorkTest.HostProcess.class)
public class BackgroundWorkTest {
    /**
     * The host's part, which Robolectric leaves unset: Android names the app's main process after
     * its package (WorkManager runs work only there) and reports a connected network as validated
     * (what WorkManager's network constraint asks for); a new process has no WorkManager yet, so
     * each test's start gets its own, as WorkManager's test driver (not served here) would give.
     */
    public static class HostProcess extends LicensedTestApplication {
        /**
         * The setup runs before super.onCreate, so anything the parent's start-up schedules finds
         * the process name, the network state and the WorkManager instance already set.
         */
        @Override
        public void onCreate() {
            // WorkManager checks this name against the current process; if it is left unset, the
            // work would not run in this process.
            getApplicationInfo().processName = getPackageName();
            ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // These capabilities are attached to the shadow's active network, so constraint checks
            // see a validated cellular network; uploadWaitsForTheNetwork later puts Wi-Fi
            // capabilities on the same network.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            // Clears the static constraint trackers, so the new WorkManager builds trackers bound
            // to this test's application instead of reusing an earlier test's.
            Trackers.setInstance(null);
            Configuration configuration = new Configuration.Builder().build();
            // WorkManager.getInstance returns this delegate, so state and info below query this
            // instance; its task executor wraps the configuration's default executor.
            WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                    new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
            super.onCreate();
        }
    }

    /**
     * This rule serves the server side for each test: signIn registers against it, and received,
     * blob and call inspect or steer it.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void startupWorkersRunTheirTasksAgainstTheStandIn() throws Exception {
        Onboarding.signIn(backend);
        // These are the unique-work names of the three startup jobs; each is polled until
        // SUCCEEDED, so the test goes on only after all three have finished.
        for (String work : List.of("CoreConfigSyncWorker_one_time", "EndPointCommandWorker_one_time", "StatsUpdateWorker_one_time")) {
            Backend.waitFor(work, () -> state(work) == WorkInfo.State.SUCCEEDED);
        }
        // Both keys are read with a null default, so assertNotNull shows that a value was stored
        // under each.
        assertNotNull(ServiceLocator3.storageManager.getString("n_cr_cnf_k", null));
        assertNotNull(ServiceLocator3.storageManager.getString(StorageKeys.INSTANCE.keyFor(OverallScore.class), null));
        // The stand-in's command was fetched and acked: none is left for the driver.
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<ClientCommandApi.EndPointDetails> pending = new AtomicReference<>();
        // A fresh fetch over a JSON request. The callback stores whatever details come back, and
        // answered tells waitFor that the callback ran, even when details is null.
        new ClientCommandApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON)).fetchCommands(details -> {
            pending.set(details);
            answered.set(true);
        });
        Backend.waitFor("commands", answered::get);
        // Null details means no command was left to fetch, so the startup command had already been
        // acknowledged.
        assertNull(pending.get());

        // The system's broadcasts for a Bluetooth connection and Wi-Fi turned on queue events,
        // which the device-data sync (scheduled with the startup workers at activation) sends.
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // Broadcasts are delivered on the main looper, so idling it lets the receivers queue their
        // events before the sync is scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        // The sync is scheduled again here so that it runs after the events exist.
        WorkScheduler.scheduleDeviceDataSync();
        // received returns what the Backend got under a name; both lists must be non-empty, which
        // shows both kinds of event went out.
        Backend.waitFor("bt events", () -> !backend.received("bt_events").isEmpty());
        Backend.waitFor("wifi events", () -> !backend.received("wifi_events").isEmpty());
        // The frequent-location sync a trip's start schedules stores the driver's places from the stand-in.
        WorkScheduler.scheduleFreqLocationSync();
        // String.valueOf turns a missing value into the text "null", so the check keeps failing
        // without throwing until the stored JSON holds a place named Home.
        Backend.waitFor("frequent locations", () -> String.valueOf(ServiceLocator3.storageManager.getString("sa_fl_no_locs", null))
                .contains("\"name\":\"Home\""));
        // The installed-apps inventory (an APPS_INFO zip, sent by the upload pass) lists this app with the permissions it requests.
        Backend.waitFor("InfoCollectorWorker_one_time", () -> state("InfoCollectorWorker_one_time") == WorkInfo.State.SUCCEEDED);
        // The key ends in the last inventory sync time, read once the worker has succeeded; for
        // example, a stored 1700 gives uploads/drv-a1/DRV_APPS_INFO_t_1700.zip.
        String apps = "uploads/drv-a1/DRV_APPS_INFO_t_" + ServiceLocator3.storageManager.getLong(InstalledAppsWorker.LAST_SYNC_KEY, 0L) + ".zip";
        // The zip is sent by this new upload pass; blob then polls the Backend's stored bytes
        // under that key.
        WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.HARD_REPLACE);
        Backend.waitFor("apps info upload", () -> backend.blob(apps) != null);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backend.blob(apps)))) {
            // Only the first entry is read, and its bytes are parsed as the JSON object holding
            // the apps array.
            zip.getNextEntry();
            JSONArray list = new JSONObject(new String(zip.readAllBytes())).getJSONArray("apps");
            JSONObject self = null;
            for (int i = 0; i < list.length(); i++) {
                // Keeps the entry whose package matches this app; if the package appears more than
                // once, the last match wins.
                if (list.getJSONObject(i).getString("package").equals(context.getPackageName())) self = list.getJSONObject(i);
            }
            // The failure message is that entry's text, or "null" when this app was not listed.
            assertTrue(String.valueOf(self), self.getJSONArray("permissions").toString().contains("android.permission.ACCESS_FINE_LOCATION"));
        }
    }

    @Test
    public void flushedPingLogIsUploadedToThePreSignedUrl() throws Exception {
        Onboarding.signIn(backend);
        // An upload pass that finds only an empty zip (dropped as corrupt) has nothing to send, and ends.
        Backend.waitFor("startup upload", () -> state("S3UploadSyncWorker_one_time") == WorkInfo.State.SUCCEEDED);
        // A zero-byte file in the folder that the upload pass scans, named like a zip for trip 1.
        File empty = new File(ServiceLocator3.fileSystemManager.getPath(FileStorage.StorageFolder.ZIP_CONTENT, "DRV_HF_t_1.zip"));
        assertTrue(empty.createNewFile());
        WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.HARD_REPLACE);
        // The file can disappear before the pass ends, so the next wait also checks that the pass
        // reached SUCCEEDED before another pass is scheduled.
        Backend.waitFor("empty zip dropped", () -> !empty.exists());
        Backend.waitFor("empty zip pass", () -> state("S3UploadSyncWorker_one_time") == WorkInfo.State.SUCCEEDED);
        // A zip of trip 0 is a problem file: the pass deletes it and does not send it.
        File tripZero = new File(ServiceLocator3.fileSystemManager.getPath(FileStorage.StorageFolder.ZIP_CONTENT, "DRV_HF_t_0.zip"));
        // The content is non-empty, so this file is dropped for its trip number and not for being
        // empty.
        Files.write(tripZero.toPath(), "trip 0".getBytes());
        WorkScheduler.scheduleS3UploadSync(BaseWorker.ReplacePolicy.HARD_REPLACE);
        Backend.waitFor("trip 0 zip dropped", () -> !tripZero.exists());
        Backend.waitFor("trip 0 zip pass", () -> state("S3UploadSyncWorker_one_time") == WorkInfo.State.SUCCEEDED);
        // The file was deleted, and the absence of a blob under its key shows it was not sent
        // first.
        assertNull(backend.blob("uploads/drv-a1/DRV_HF_t_0.zip"));
        // The ping file name before the flush, possibly null, so the wait can tell a new file from
        // the old one.
        String before = ServiceLocator3.tripFileManager.getPingFileName();
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "background work test");
        PingManager.getInstance().flushAsync();
        // The wait needs a non-null name that differs from before; equals still works when before
        // is null.
        Backend.waitFor("ping file", () -> ServiceLocator3.tripFileManager.getPingFileName() != null
                && !ServiceLocator3.tripFileManager.getPingFileName().equals(before));
        // The key is the ping file name plus .zip under the driver's folder, and the zip's first
        // entry must be that name plus .txt.
        String key = "uploads/drv-a1/" + ServiceLocator3.tripFileManager.getPingFileName() + ".zip";
        Backend.waitFor("ping upload", () -> backend.blob(key) != null);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backend.blob(key)))) {
            assertEquals(ServiceLocator3.tripFileManager.getPingFileName() + ".txt", zip.getNextEntry().getName());
        }
    }

    @Test
    public void uploadWaitsForTheNetwork() throws Exception {
        Onboarding.signIn(backend);
        // Waiting out the startup upload ensures that the ENQUEUED state seen later belongs to the
        // upload the flush schedules.
        Backend.waitFor("startup upload", () -> state("S3UploadSyncWorker_one_time") == WorkInfo.State.SUCCEEDED);
        // The host loses its network, as the system tells its callbacks.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        // The original NetworkInfo is kept so it can be restored later, and the same Network
        // object is reported to the callbacks both times.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Removing the active NetworkInfo and calling onLost on every registered callback is how
        // the shadow reports the loss, including to any callback WorkManager registered.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // Callbacks may post to the main looper, and idling runs those posts.
        shadowOf(Looper.getMainLooper()).idle();

        String before = ServiceLocator3.tripFileManager.getPingFileName();
        PingManager.getInstance().flushAsync();
        Backend.waitFor("ping file", () -> ServiceLocator3.tripFileManager.getPingFileName() != null
                && !ServiceLocator3.tripFileManager.getPingFileName().equals(before));
        String key = "uploads/drv-a1/" + ServiceLocator3.tripFileManager.getPingFileName() + ".zip";
        // ENQUEUED means the upload is scheduled but its network constraint holds it back.
        Backend.waitFor("upload enqueued", () -> state("S3UploadSyncWorker_one_time") == WorkInfo.State.ENQUEUED);
        // Two real seconds plus an idle give the worker room to run if the constraint allowed it;
        // the unchanged state and the missing blob then show it did not.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.ENQUEUED, state("S3UploadSyncWorker_one_time"));
        assertNull(backend.blob(key));

        // Uploads on Wi-Fi only: the network is back, on mobile data, as the system tells its
        // callbacks; the upload waits again, and neither a trip's end (DataUploader.upload) nor the
        // server's spd_l command (speed-limit sync, an upload pass) sends anything.
        ValraZoSDK.getConfigurator().setUploadDataWifiOnly(true);
        // Restores the original cellular NetworkInfo; the capabilities set in HostProcess still
        // mark that network as cellular, with internet access, and validated.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network));
        }
        // A run attempt count above zero together with ENQUEUED shows the worker ran once the
        // network returned and was queued again without uploading.
        Backend.waitFor("upload retried", () -> info("S3UploadSyncWorker_one_time").getRunAttemptCount() > 0
                && state("S3UploadSyncWorker_one_time") == WorkInfo.State.ENQUEUED);
        // A trip-end upload stamped with the current time; with Wi-Fi only set, it must not send
        // the ping zip either.
        DataUploader.upload(System.currentTimeMillis());
        // Queues a spd_l command on the Backend; scheduling the command worker fetches it, which
        // should start SplSyncWorker.
        backend.call("addCommand", "{\"spd_l\":1}");
        WorkScheduler.scheduleEndPointCommands(true);
        Backend.waitFor("speed-limit sync", () -> state("SplSyncWorker_one_time") == WorkInfo.State.SUCCEEDED);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.blob(key));
        // Wi-Fi connects; the server's spd_l command (speed-limit sync) runs an upload pass, which sends the file.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi capabilities replace the cellular ones on the same active network. No callback is
        // told this time; the upload is expected from the pass that the second spd_l command
        // starts.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        backend.call("addCommand", "{\"spd_l\":1}");
        WorkScheduler.scheduleEndPointCommands(true);
        Backend.waitFor("ping upload", () -> backend.blob(key) != null);
    }

    /**
     * Returns the state of the first WorkInfo under a unique-work name, or null if nothing was
     * ever enqueued under it, so waits can poll before the job exists.
     */
    static WorkInfo.State state(String uniqueWork) {
        WorkInfo info = info(uniqueWork);
        return info == null ? null : info.getState();
    }

    /**
     * Blocks on WorkManager's future for the name; checked exceptions from get are wrapped in
     * IllegalStateException, so lambdas passed to waitFor can call this method.
     */
    static WorkInfo info(String uniqueWork) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(uniqueWork).get();
            // Only the first entry is used when the name holds several works.
            return infos.isEmpty() ? null : infos.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
