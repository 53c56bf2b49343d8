package com.pririvia.core.driving.detection.transition;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.TimeUnit;

import unnamed.TransitionRestartTask;
import unnamed.WorkTask;
import unnamed.eq1;
import unnamed.ex;
import unnamed.ju1;
import unnamed.zw1;

public class TransitionApiRestartWorker extends BaseWorker {
    public TransitionApiRestartWorker(Context context, WorkerParameters workerParams) {
        super(context, "TransitionApiRestartWorker", workerParams);
    }

    @Override
    public WorkTask createTask() {
        return new TransitionRestartTask();
    }

    public static class RestartSchedule implements TaskSpec {
        public final long interval;

        /**
         * period is in seconds, because getConstraints passes it with TimeUnit.SECONDS, so a
         * period of 900 gives a fifteen-minute interval.
         */
        public RestartSchedule(long period) {
            interval = period;
        }

        @Override
        public ju1 getRequest() {
            return null;
       }

       @Override
       public zw1 getConstraints() {
            ex constraints = new ex.a()
                    .b(eq1.NOT_REQUIRED)
                    .c(false)
                    .d(false)
                    .a();
          // Only the periodic request is built here, and it carries getUniqueName; the one-time
          // base name is not used in this method.
          return new zw1.a(TransitionApiRestartWorker.class, interval, TimeUnit.SECONDS)
                  .a(getUniqueName())
                  .f(constraints)
                  .b();
        }

        @Override
        public String getUniqueName() { return "TransitionApiRestartWorker_periodic"; }

        @Override
        public String getBaseName() { return "TransitionApiRestartWorker_one_time"; }
    }
}
