/*
 * Worker that runs PostponedGeofenceUpdateTask. Its scheduler builds a one-time request delayed by
 * delaySeconds and passes startReason to the task as input data. There is no periodic form.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import unnamed.PostponedGeofenceUpdateTask;
import unnamed.WorkTask;

public class PostponedGeofenceUpdateWorker extends CoreWorker {

    public PostponedGeofenceUpdateWorker(Context appContext, WorkerParameters params) {
        // The worker's name here is the short PstGeoUpdWrk, which also prefixes both scheduling
        // names.
        super(appContext, "PstGeoUpdWrk", params);
    }

    @Override
    public WorkTask createTask() {
        return new PostponedGeofenceUpdateTask();
    }

    public static class PostponedGeofenceUpdateWorkScheduler implements TaskSpec {
        public long delaySeconds;
        public String startReason;

        public PostponedGeofenceUpdateWorkScheduler(long delaySeconds, String startReason) {
            this.delaySeconds = delaySeconds;
            this.startReason = startReason;
        }

        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @Override
        public String getUniqueName() {
            return "PstGeoUpdWrk_periodic";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            // The reason string reaches the task under start_reason_key.
            Data inputData = new Data.Builder()
                    .putString("start_reason_key", startReason)
                    .build();

            // No network type is set, so the builder's default of NetworkType.NOT_REQUIRED
            // applies. The battery, charging and idle conditions are all switched off.
            Constraints constraints = new Constraints.Builder()
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .build();

            return new OneTimeWorkRequest.Builder(PostponedGeofenceUpdateWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .build();
        }

        @Override
        public String getBaseName() {
            return "PstGeoUpdWrk_one_time";
        }
    }
}
