/*
 * Enqueues and cancels the SDK's background WorkManager jobs. Composite methods such as
 * scheduleStartupWorkers, scheduleDeferredWorkers and scheduleSoftRefresh pick a set of single-job
 * methods and a ReplacePolicy for each job. Each single-job method builds that job's request spec
 * and hands it to BaseWorker as one-time or periodic work. Nearly every path first passes
 * canRunWorkers, so nothing is queued until the SDK is ready and a user is logged in. The cancel
 * helpers find jobs by name strings instead.
 */
package com.pririvia.core.common.wrk;

import static unnamed.ServiceLocator3.appContext;
import static unnamed.ServiceLocator3.configController;

import android.content.Context;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.valrazo.infrastructure.workers.BaseWorker.ReplacePolicy;
import com.pririvia.core.data.device.bt.BlueToothDataWorker;
import com.pririvia.core.data.device.wifi.WifiDataWorker;
import com.pririvia.core.driving.detection.transition.TransitionApiRestartWorker;
import com.pririvia.core.endpoint.EndPointCommandWorker;
import com.pririvia.core.fileupload.S3UploadSyncWorker;
import com.pririvia.core.speedlimit.SplSyncWorker;
import com.pririvia.core.stats.StatsUpdateWorker;
import com.pririvia.core.submission.SubmissionApiWorker;
import com.pririvia.core.triptype.TripTypesSyncWorker;

import androidx.work.WorkManager;

import lombok.val;
import unnamed.BluetoothSupport;
import unnamed.BroadcastDetection;
import unnamed.DataUploader;
import unnamed.DeviceInfo3;
import unnamed.InstalledAppsWorker;
import unnamed.SdkUtils;
import unnamed.ServiceLocator3;
import unnamed.TransitionDetection;

/**
 * Holds no state of its own: each call reads appContext and configController from ServiceLocator3,
 * so these must be set up before any scheduling method runs.
 */
public class WorkScheduler {

    /**
     * Only tears work down: it cancels every job in this WorkManager and enqueues nothing, so no
     * job runs again until one of the scheduling methods is called.
     */
    public static void restartWorkers(Context appContext) {
        val wm = WorkManager.getInstance(appContext);

        // Cancel everything
        wm.cancelAllWork();
        // pruneWork clears the records of finished, failed and cancelled work, so the
        // just-cancelled entries do not stay in WorkManager's store.
        wm.pruneWork();
    }

    /**
     * Cancels three jobs by name with no canRunWorkers check, so it also runs when the SDK is not
     * ready or no user is logged in.
     */
    public static void cancelApiWorkers(Context context) {
        BaseWorker.cancelWork(context, "TransitionApiRestartWorker");
        BaseWorker.cancelWork(context, "SubmissionApiWorker");
        BaseWorker.cancelWork(context, "PeriodicExecutionWorker");

        val wm = WorkManager.getInstance(context);
        wm.pruneWork();
    }

    public static void refreshPeriodicExecution() {
        if(!canRunWorkers()) {
            return;
        }

        // When a run is due, this queues one immediate run and then the periodic job, each under
        // its own policy; both calls go back through schedulePeriodicExecution, which repeats the
        // canRunWorkers check.
        if (PeriodicExecutionWorker.isPeriodicRunDue()) {
            schedulePeriodicExecution(true, ReplacePolicy.SOFT_REPLACE);
            schedulePeriodicExecution(false, ReplacePolicy.KEEP);
        }
    }

    /**
     * Startup set. The info collector is queued only when InstalledAppsWorker reports a sync as
     * due. Config sync runs as non-initial, trip types get zero initial delay, driving detection
     * is queued in periodic form, and stats take the initial delay of 0.
     */
    public static void scheduleStartupWorkers() {
        if (canRunWorkers()){
            ReplacePolicy replacePolicy = ReplacePolicy.KEEP;

            scheduleTransitionApiRestart(replacePolicy);
            if (InstalledAppsWorker.isSyncDue()) {
                scheduleInfoCollector(true, ReplacePolicy.SOFT_REPLACE);
            }
            scheduleCoreConfigSync(false);
            scheduleTripTypesSync(ReplacePolicy.SOFT_REPLACE, 0);
            scheduleDrivingDetection(false, replacePolicy);
            scheduleChargingState();
            scheduleEndPointCommands(true);
            scheduleStatsUpdate(true);
            scheduleS3UploadSync(ReplacePolicy.SOFT_REPLACE);
        }

        // Submission only needs the SDK to be ready
        if (SdkUtils.isSdkReady()) {
            scheduleSubmissionApi();
        }
    }

    /**
     * The three named API jobs are cancelled before anything is queued. Periodic execution and the
     * transition restart are queued again afterwards, but the submission job stays cancelled here.
     */
    public static void scheduleDeferredWorkers() {
        if (canRunWorkers()){
            cancelApiWorkers(appContext);

            scheduleInfoCollector(true, ReplacePolicy.KEEP);
            scheduleDrivingDetection(false, ReplacePolicy.SOFT_REPLACE);
            scheduleChargingState();
            schedulePeriodicExecution(false, ReplacePolicy.SOFT_REPLACE);
            scheduleTransitionApiRestart(ReplacePolicy.KEEP);
        }
    }

    /**
     * Minimal set: it refreshes periodic driving detection and queues a single periodic-execution
     * run.
     */
    public static void scheduleLightweightWorkers() {
        if (canRunWorkers()) {
            scheduleDrivingDetection(false, ReplacePolicy.SOFT_REPLACE);
            schedulePeriodicExecution(true, ReplacePolicy.KEEP);
        }
    }

    public static void scheduleTransitionRestart() {
        if (canRunWorkers()) {
            scheduleTransitionApiRestart(ReplacePolicy.SOFT_REPLACE);
        }
    }

    /**
     * Queues the info collector as a one-time run, and driving detection, periodic execution and
     * the transition restart in periodic form, all with SOFT_REPLACE. Stats keep the fixed KEEP
     * policy of scheduleStatsUpdate.
     */
    public static void scheduleSoftRefresh() {
        if(canRunWorkers()) {
            val replacePolicy = ReplacePolicy.SOFT_REPLACE;

            scheduleInfoCollector(true, replacePolicy);
            scheduleDrivingDetection(false, replacePolicy);
            schedulePeriodicExecution(false, replacePolicy);
            scheduleTransitionApiRestart(replacePolicy);
            scheduleStatsUpdate(true);
        }
    }


    /**
     * Device-data set: SPL sync with a delay of 50, then Bluetooth and Wi-Fi stats as one-time
     * runs, then the S3 upload sync, each with KEEP. The Bluetooth and Wi-Fi calls still apply
     * their own config flags.
     */
    public static void scheduleDeviceDataSync() {
        if (canRunWorkers()){
            scheduleSplSync(50);
            ReplacePolicy replacePolicy = ReplacePolicy.KEEP;
            scheduleBluetoothData(true, replacePolicy);
            scheduleWifiData(true, replacePolicy);
            scheduleS3UploadSync(replacePolicy);
        }
    }


    /**
     * Schedule driving detection, either through the Transition API or through broadcasts
     */
    public static void scheduleDrivingDetection(boolean oneTime, ReplacePolicy replacePolicy) {

        // Same condition as canRunWorkers, written inline.
        if(!SdkUtils.isSdkReady() || !DeviceInfo3.isUserLoggedIn()) {
            return;
        }

        // Prepared on every call that passes the gate, before the config is read, even when
        // neither detection path ends up scheduled.
        TransitionDetection.prepare(appContext);

        val triggers = configController.getConfig().getTripDetection();

        boolean isApiEnabled = triggers.getTransitionApiConfig().getEnabled();

        // The Transition API takes priority when it is enabled. Broadcasts are the fallback only
        // when the Bluetooth trigger's use flag is on, and with both off nothing is scheduled. The
        // oneTime and replacePolicy arguments reach only the Transition API path.
        if (isApiEnabled) {
            TransitionDetection.schedule(oneTime, replacePolicy);
        } else if (configController.getConfig().getTripDetection().getConnectivityTriggersConfig().getBtTriggerConfig().getUseEnabled()) {
            BroadcastDetection.schedule();
        }
    }


    public static void scheduleBluetoothData(boolean isOneTime, ReplacePolicy replacePolicy) {
        if (canRunWorkers()){
            // The stats flag is read from config on each call; while it is off, nothing is queued
            // in either form.
            val enabled = configController.getConfig().getTripDetection().getConnectivityTriggersConfig().getBtTriggerConfig().getStatsEnabled();
            if (enabled) {
                if (isOneTime) {
                    BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new BlueToothDataWorker.RequestFactory());
                } else {
                    BaseWorker.enqueuePeriodicWork(appContext, replacePolicy, new BlueToothDataWorker.RequestFactory());
                }
            }
        }
    }

    public static void scheduleChargingState() {
        if (canRunWorkers()){
            // Queued only while the device is not charging; while it is charging the call does
            // nothing.
            if (!BluetoothSupport.utils.isCharging(appContext)) {
                BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.KEEP, new ChargingStateWorker.ChargingStateWorkScheduler());
            }
        }
    }
    public static void scheduleCoreConfigSync(boolean isInitialSetup) {
        if (canRunWorkers()){
            // The policy is fixed at SOFT_REPLACE whatever the caller does; only isInitialSetup is
            // passed on to the spec.
            BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.SOFT_REPLACE, new CoreConfigSyncWorker.CoreConfigSyncWorkScheduler(isInitialSetup));
        }
    }

    public static void scheduleEndPointCommands(boolean withoutDelay) {
        if (canRunWorkers()){
            BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.KEEP, new EndPointCommandWorker.EndPointCommandRequestFactory(withoutDelay));
        }
    }

    public static void scheduleInfoCollector(boolean isOneTime, ReplacePolicy replacePolicy) {
        if (canRunWorkers()){
            // One spec class serves both forms, since a spec provides both a one-time request and
            // a periodic request; the enqueue method chosen decides which one is used.
            if (isOneTime) {
                BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new InfoCollectorWorker.InfoCollectorWorkScheduler());
            } else {
                BaseWorker.enqueuePeriodicWork(appContext, replacePolicy, new InfoCollectorWorker.InfoCollectorWorkScheduler());
            }
        }
    }



    public static void schedulePeriodicExecution(boolean isOneTime, ReplacePolicy replacePolicy) {
        if(!canRunWorkers()){
            return;
        }

        // Same one-time or periodic split as the info collector, on the periodic-execution spec.
        if (isOneTime) {
            BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new PeriodicExecutionWorker.PeriodicExecutionWorkScheduler());
        } else {
            BaseWorker.enqueuePeriodicWork(appContext, replacePolicy, new PeriodicExecutionWorker.PeriodicExecutionWorkScheduler());
        }
    }

    public static void schedulePostponedGeofenceUpdate(ReplacePolicy policy, long delayMS, String reason) {
        if (canRunWorkers()){
            BaseWorker.enqueueUniqueWork(appContext, policy, new PostponedGeofenceUpdateWorker.PostponedGeofenceUpdateWorkScheduler(delayMS, reason));
        }
    }


    public static void scheduleS3UploadSync(ReplacePolicy replacePolicy) {
        if (canRunWorkers()){
            // The upload spec always gets false from this method; the caller chooses only the
            // policy.
            BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new S3UploadSyncWorker.S3UploadSyncRequestFactory(false));
        }
    }

    public static void scheduleSmReset(ReplacePolicy policy, long startDelayMS) {
        if (canRunWorkers()){
            BaseWorker.enqueueUniqueWork(appContext, policy, new SmResetWorker.SmResetWorkScheduler(startDelayMS));
        }
    }


    /**
     * Schedule SPL Data sync with backend
     */
    public static void scheduleSplSync(int executionDelay) {
        if (canRunWorkers()){
            // Skipped while a data upload is in progress, and this method does not try again
            // later.
            if (DataUploader.isUploadInProgress()) {
                return;
            }

            BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.SOFT_REPLACE, new SplSyncWorker.SplSyncRequestFactory(executionDelay));
        }
    }


    public static void scheduleStandby(ReplacePolicy replacePolicy, long initialDelayMs) {
        if (canRunWorkers()){
            BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new StandbyWorker.StandbyWorkScheduler(initialDelayMs));
        }
    }


    public static void scheduleStatsUpdate(boolean isInitial) {
        if (canRunWorkers()){
            // An initial call passes a delay of 0 to the spec and any later call passes 40. For
            // example, scheduleStartupWorkers and scheduleSoftRefresh both pass true, so both get
            // 0.
            BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.KEEP, new StatsUpdateWorker.StatsUpdateRequestFactory(isInitial ? 0 : 40));
        }
    }

    public static void scheduleSubmissionApi() {
        if (canRunWorkers()){
            BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.KEEP, new SubmissionApiWorker.SubmissionApiWorkerConfig());
        }
    }


    /**
      Schedule (or cancel) Transition API Restart worker.
     */
    public static void scheduleTransitionApiRestart(ReplacePolicy replacePolicy) {
        if (canRunWorkers()){
            // Same configController as the static import, reached through ServiceLocator3.
            val config = ServiceLocator3.configController.getConfig().getTripDetection().getTransitionApiConfig();
            val refreshMins = config.getRefreshSec();
            // A zero getRefreshSec value or a disabled API cancels the job by name instead of
            // queueing it. For example, refresh 0 with the API enabled still cancels.
            if (refreshMins != 0 && config.getEnabled()) {
                // The getRefreshSec value is passed unchanged into the restart spec.
                BaseWorker.enqueuePeriodicWork(appContext, replacePolicy, new TransitionApiRestartWorker.RestartSchedule(refreshMins));
            } else {
                cancelWorker(appContext, "TransitionApiRestartWorker");
            }
        }
    }

    /**
     * Schedule Trip Types Sync with Backend Worker
     */
    public static void scheduleTripTypesSync(ReplacePolicy replacePolicy, int initialDelay) {
        if (canRunWorkers()){
            BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new TripTypesSyncWorker.TripTypesSyncConfig(initialDelay));
        }
    }

    public static void scheduleWifiData(boolean isOneTime, ReplacePolicy replacePolicy) {
        if (canRunWorkers()){
            // Mirrors the Bluetooth method, but is gated on the Wi-Fi trigger's stats flag.
            val enabled = configController.getConfig().getTripDetection().getConnectivityTriggersConfig().getWifiTriggerConfig().getStatsEnabled();
            if (enabled) {
                if (isOneTime) {
                    BaseWorker.enqueueUniqueWork(appContext, replacePolicy, new WifiDataWorker.RequestFactory());
                } else {
                    BaseWorker.enqueuePeriodicWork(appContext, replacePolicy, new WifiDataWorker.RequestFactory());
                }
            }
        }
    }

    public static void cancelWorker(Context context, String workerName) {
        BaseWorker.cancelWork(context, workerName);
    }

    public static boolean canRunWorkers(){
        // Shared gate for almost every scheduler here: true only when the SDK is ready and a user
        // is logged in.
        return SdkUtils.isSdkReady() && DeviceInfo3.isUserLoggedIn();
    }

    public static void scheduleFreqLocationSync() {
        // Enqueued with KEEP and with no SDK-ready or login check.
        BaseWorker.enqueueUniqueWork(appContext, ReplacePolicy.KEEP, new FreqLocationSyncWorker.FreqLocationSyncWorkScheduler());
    }
}
