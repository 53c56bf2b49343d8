package com.pririvia.core.stats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import unnamed.StatsUpdateTask;
import unnamed.WorkTask;
import androidx.work.PeriodicWorkRequest;

/**
 * Builds a delayed, network-bound one-time request for this worker, and supplies a StatsUpdateTask
 * as the task the BaseWorker base class runs. The nested factory takes the delay in seconds and
 * sends no input data. The worker overrides getThreadMode to return ThreadMode.MAIN_THREAD, as
 * SplSyncWorker does.
 */
public class StatsUpdateWorker extends BaseWorker {

    public static class StatsUpdateRequestFactory implements TaskSpec {

        /**
         * Held as an int and widened to long when passed to setInitialDelay. It is not final, so
         * getRequest uses whatever value the field holds at call time.
         */
        public int delaySeconds;

        public StatsUpdateRequestFactory(int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        @Override
        public String getBaseName() {
            return "StatsUpdateWorker_one_time";
        }

        @Override
        public String getUniqueName() {
            return "StatsUpdateWorker_periodic";
        }

        @Nullable
        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @NonNull
        @Override
        public OneTimeWorkRequest getRequest() {

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // For example, with delaySeconds set to 0 the run may start once connected; with 120
            // it waits at least two minutes after enqueue.
            OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(StatsUpdateWorker.class)
                    .addTag(this.getBaseName())
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setConstraints(constraints);

            return request.build();
        }
    }


    public StatsUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, "StatsUpdateWorker", params);

    }

    /**
     * Replaces BaseWorker's thread mode for this worker only. The command and upload workers do
     * not override it.
     */
    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.MAIN_THREAD;
    }

    @Override
    public WorkTask createTask() {
        return new StatsUpdateTask();
    }
}
