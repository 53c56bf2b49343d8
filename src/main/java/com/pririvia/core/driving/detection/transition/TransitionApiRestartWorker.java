/*
 * Runs a TransitionRestartTask as background work through BaseWorker, and holds a schedule spec
 * that builds a periodic WorkManager request for this same worker class. The spec takes its period
 * in seconds, drops every network, battery and charging requirement, and tags the request with its
 * unique name.
 */
package com.pririvia.core.driving.detection.transition;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.TimeUnit;

import unnamed.TransitionRestartTask;
import unnamed.WorkTask;
import androidx.work.NetworkType;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

public class TransitionApiRestartWorker extends BaseWorker {
    public TransitionApiRestartWorker(Context context, WorkerParameters workerParams) {
        super(context, "TransitionApiRestartWorker", workerParams);
    }

    @Override
    public WorkTask createTask() {
        // A new task is built each time createTask is called, so no task state carries over from
        // one run to the next.
        return new TransitionRestartTask();
    }

    public static class RestartSchedule implements TaskSpec {
        public final long interval;

        public RestartSchedule(long period) {
            interval = period;
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            return null;
       }

       @Override
       public PeriodicWorkRequest getConstraints() {
            // All three conditions are relaxed so the restart can run offline, on a low battery or
            // unplugged.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();
          // The interval is read as seconds, and WorkManager raises periods below its 15-minute
          // minimum, so a spec built with 60 still runs about every 900 seconds.
          return new PeriodicWorkRequest.Builder(TransitionApiRestartWorker.class, interval, TimeUnit.SECONDS)
                  .addTag(getUniqueName())
                  .setConstraints(constraints)
                  .build();
        }

        @Override
        public String getUniqueName() { return "TransitionApiRestartWorker_periodic"; }

        @Override
        public String getBaseName() { return "TransitionApiRestartWorker_one_time"; }
    }
}
