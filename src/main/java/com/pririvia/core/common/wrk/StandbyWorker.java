/*
 * Worker that runs StandbyTask in MAIN_THREAD mode. Its scheduler builds a one-time request
 * delayed by delaySeconds, with no network, battery or charging condition. There is no periodic
 * form.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import unnamed.StandbyTask;
import unnamed.WorkTask;

public class StandbyWorker extends CoreWorker {

    public StandbyWorker(Context appContext, WorkerParameters params) {
        super(appContext, "StandbyWorker", params);
    }

    @Override
    public WorkTask createTask() {
        return new StandbyTask();
    }

    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.MAIN_THREAD;
    }

    public static class StandbyWorkScheduler implements TaskSpec {
        public long delaySeconds;
        public StandbyWorkScheduler(long delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @Override
        public String getUniqueName() {
            // This matches getBaseName, so the unique name and the tag are the same identifier.
            return "StandbyWorker_one_time";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // The delay is in seconds; 0 lets the task run as soon as WorkManager schedules it.
            return new OneTimeWorkRequest.Builder(StandbyWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();
        }

        @Override
        public String getBaseName() {
            return "StandbyWorker_one_time";
        }
    }
}
