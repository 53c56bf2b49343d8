/*
 * Worker that runs PeriodicExecutionTask in MAIN_THREAD mode. isPeriodicRunDue compares the stored
 * last-run time with the configured general periodic interval. The scheduler builds a periodic
 * request at that interval in seconds and a one-time request with no delay. Neither form has any
 * network, battery or charging condition.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import unnamed.PeriodicExecutionTask;
import androidx.work.PeriodicWorkRequest;
import unnamed.PingManager;
import unnamed.ServiceLocator3;
import unnamed.WorkTask;

public class PeriodicExecutionWorker extends CoreWorker {

    public static boolean isPeriodicRunDue() {
        boolean isPeriodicDue = true;
        // A stored value of 0 means no run has been recorded, and that counts as due.
        long periodWorkerLastRunTime = ServiceLocator3.storageManager.getLong("lst_prd_wrk_rn_tm", 0);

        if (periodWorkerLastRunTime == 0) {
            return isPeriodicDue;
        }

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - periodWorkerLastRunTime;
        long elapsedTimeInSec = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
        int timeoutSec = ServiceLocator3.configController.getConfig().getGeneral().getPeriodic().getGeneralPeriodicInterval();
        // The factor of 1.3 makes a run due at about 77% of the interval. With 900 seconds, 700
        // elapsed gives 910 > 900 (due), while 690 gives 897 (not due). A clock set back below the
        // last run makes the elapsed time negative, so the run is not due.
        isPeriodicDue = (elapsedTimeInSec * 1.3 > timeoutSec);
        return isPeriodicDue;
    }

    public PeriodicExecutionWorker(Context appContext, WorkerParameters params) {
        super(appContext, "PeriodicExecutionWorker", params);
    }

    @Override
    public WorkTask createTask() {
        return new PeriodicExecutionTask();
    }

    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.MAIN_THREAD;
    }

    public static class PeriodicExecutionWorkScheduler implements TaskSpec {

        @Override
        public PeriodicWorkRequest getConstraints() {
            // The interval is read from the config each time the request is built. WorkManager
            // raises periodic intervals below its 15-minute minimum to that minimum.
            int repeatInterval = ServiceLocator3.configController.getConfig().getGeneral().getPeriodic().getGeneralPeriodicInterval();

            PingManager.getInstance().logMessage(PingManager.EventType.develop, "periodic timeout sec: " + repeatInterval);

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            return new PeriodicWorkRequest.Builder(PeriodicExecutionWorker.class, repeatInterval, TimeUnit.SECONDS)
                    .addTag(getUniqueName())
                    .setConstraints(constraints)
                    .build();
        }

        @Override
        public String getUniqueName() {
            return "PeriodicExecutionWorker_periodic";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // The one-time form carries the same empty constraints and is tagged with the base
            // name.
            return new OneTimeWorkRequest.Builder(PeriodicExecutionWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(0, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();
        }

        @Override
        public String getBaseName() {
            return "PeriodicExecutionWorker_one_time";
        }
    }
}
