package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import unnamed.Constraints;
import unnamed.NetworkType;
import unnamed.OneTimeWorkRequest;
import unnamed.PeriodicWorkRequest;
import unnamed.SyncWorkTask;
import unnamed.WorkTask;

public class FreqLocationSyncWorker extends CoreWorker {

    public FreqLocationSyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, "FreqLocationSyncWorker", params);
    }

    @Override
    public WorkTask createTask() {
        // The only task this worker runs is SyncWorkTask.
        return new SyncWorkTask();
    }

    public static class FreqLocationSyncWorkScheduler implements TaskSpec {

        @Override
        public PeriodicWorkRequest getRequest() {
            // No periodic request; only the one-time request below is built.
            return null;
        }

        @Override
        public String getUniqueName() {
            return "FreqLocationSyncWorker_periodic";
        }

        @Override
        public OneTimeWorkRequest getConstraints() {
            // A connected network is required before the sync runs.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .c(false)
                    .d(false)
                    .build();

            // No input data is attached. Tagged with the base name,
            // "FreqLocationSyncWorker_one_time".
            return new OneTimeWorkRequest.Builder(FreqLocationSyncWorker.class)
                    .addTag(getBaseName())
                    .setConstraints(constraints)
                    .g(0, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        public String getBaseName() {
            return "FreqLocationSyncWorker_one_time";
        }
    }
}
