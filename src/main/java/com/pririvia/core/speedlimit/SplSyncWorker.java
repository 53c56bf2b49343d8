/*
 * Builds a delayed, network-bound one-time request for this worker, and supplies an SplSyncTask as
 * the task the BaseWorker base class runs. The nested factory takes the delay in seconds and
 * passes no input data. The worker also overrides getThreadMode, so it runs under
 * ThreadMode.MAIN_THREAD rather than the base class's setting.
 */
package com.pririvia.core.speedlimit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import unnamed.SplSyncTask;
import unnamed.WorkTask;
import androidx.work.PeriodicWorkRequest;

public class SplSyncWorker extends BaseWorker {

    public static class SplSyncRequestFactory implements TaskSpec {

        /**
         * Passed as-is to setInitialDelay in seconds. For example, 30 makes the run eligible no
         * earlier than 30 seconds after enqueue, and then only once a network is connected.
         */
        public final long delaySeconds;

        public SplSyncRequestFactory(long delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        @Override
        public String getBaseName() {
            return "SplSyncWorker_one_time";
        }

        @Override
        public String getUniqueName() {
            return "SplSyncWorker_periodic";
        }

        @Nullable
        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @NonNull
        @Override
        public OneTimeWorkRequest getRequest() {

            // Battery and charging are explicitly not required. A connected network is the only
            // condition the run waits on.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(SplSyncWorker.class)
                    .addTag(this.getBaseName())
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setConstraints(constraints);

            return request.build();
        }
    }


    public SplSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, "SplSyncWorker", params);

    }

    /**
     * Of the four workers in this document, only this one and StatsUpdateWorker override the
     * thread mode. The other two keep whatever BaseWorker returns.
     */
    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.MAIN_THREAD;
    }

    @Override
    public WorkTask createTask() {
        return new SplSyncTask();
    }
}
