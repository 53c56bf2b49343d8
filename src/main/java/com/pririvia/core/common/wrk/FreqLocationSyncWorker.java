/*
 * Worker that runs SyncWorkTask. Its scheduler builds only a one-time request that starts as soon
 * as a network connection is available. getConstraints returns null, so no periodic form exists.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import unnamed.SyncWorkTask;
import unnamed.WorkTask;

public class FreqLocationSyncWorker extends CoreWorker {

    public FreqLocationSyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, "FreqLocationSyncWorker", params);
    }

    @Override
    public WorkTask createTask() {
        return new SyncWorkTask();
    }

    public static class FreqLocationSyncWorkScheduler implements TaskSpec {

        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @Override
        public String getUniqueName() {
            return "FreqLocationSyncWorker_periodic";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            // A connected network is the only condition; battery level and charging are not
            // required.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // The one-time request is tagged with the base name and has a zero initial delay.
            return new OneTimeWorkRequest.Builder(FreqLocationSyncWorker.class)
                    .addTag(getBaseName())
                    .setConstraints(constraints)
                    .setInitialDelay(0, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        public String getBaseName() {
            return "FreqLocationSyncWorker_one_time";
        }
    }
}
