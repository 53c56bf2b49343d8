/*
 * Worker that runs SmResetTask in MAIN_THREAD mode. Its scheduler builds a one-time request with
 * no network, battery or charging condition, delayed by a whole number of hours. There is no
 * periodic form.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import unnamed.SmResetTask;
import unnamed.WorkTask;

public class SmResetWorker extends CoreWorker {

    public SmResetWorker(Context appContext, WorkerParameters params) {
        super(appContext, "SmResetWorker", params);
    }

    @Override
    public WorkTask createTask() {
        return new SmResetTask();
    }

    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.MAIN_THREAD;
    }

    public static class SmResetWorkScheduler implements TaskSpec {
        public long delayHours;
        public SmResetWorkScheduler(long delayHours) {
            this.delayHours = delayHours;
        }

        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @Override
        public String getUniqueName() {
            // The unique name and the base name are the same string, so either one refers to this
            // one-time work.
            return "SmResetWorker_one_time";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // The delay is measured in hours, so 2 means the reset becomes eligible two hours
            // after the request is enqueued.
            return new OneTimeWorkRequest.Builder(SmResetWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(delayHours, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build();
        }

        @Override
        public String getBaseName() {
            return "SmResetWorker_one_time";
        }
    }
}
