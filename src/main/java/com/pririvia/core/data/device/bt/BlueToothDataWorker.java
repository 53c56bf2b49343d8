/*
 * WorkManager worker that runs a BlueToothDataTask on the main thread, together with the spec that
 * BaseWorker uses to enqueue it. The spec builds a one-time request and a 24-hour periodic
 * request. Both require a connected network and set no battery or charging condition, and each is
 * tagged with its own name.
 */
package com.pririvia.core.data.device.bt;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.TimeUnit;

import lombok.val;
import unnamed.BlueToothDataTask;
import unnamed.WorkTask;
import androidx.work.NetworkType;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

public class BlueToothDataWorker extends BaseWorker {
    public BlueToothDataWorker(@NonNull Context c, @NonNull WorkerParameters params) {
        // The simple class name is handed to BaseWorker as this worker's name.
        super(c, BlueToothDataWorker.class.getSimpleName(), params);
    }

    @NonNull
    @Override
    public WorkTask createTask() {
        return new BlueToothDataTask();
    }

    @NonNull
    @Override
    public ThreadMode getThreadMode() {
        return ThreadMode.MAIN_THREAD;
    }

    public static class RequestFactory implements TaskSpec {

        /**
         * Returns the complete periodic request, not only constraints: it repeats every 24 hours
         * and is tagged with the periodic name.
         */
        @Override
        public PeriodicWorkRequest getConstraints() {
            val constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // The 24-hour interval is fixed here; callers cannot change it.
            return new PeriodicWorkRequest.Builder(BlueToothDataWorker.class, 24, TimeUnit.HOURS)
                    .addTag(getUniqueName())
                    .setConstraints(constraints)
                    .build();
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            val constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // Zero initial delay, so the run can start as soon as the network constraint is met.
            return new OneTimeWorkRequest.Builder(BlueToothDataWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(0, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();
        }

        @Override
        public String getUniqueName() {
            // The suffixes keep the two tags apart, for example BlueToothDataWorker_periodic
            // versus BlueToothDataWorker_one_time.
            return BlueToothDataWorker.class.getSimpleName() + "_periodic";
        }

        @Override
        public String getBaseName() {
            return BlueToothDataWorker.class.getSimpleName() + "_one_time";
        }
    }
}
