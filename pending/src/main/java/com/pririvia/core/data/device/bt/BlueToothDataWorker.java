package com.pririvia.core.data.device.bt;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import java.util.concurrent.TimeUnit;

import lombok.val;
import unnamed.BlueToothDataTask;
import unnamed.WorkTask;
import unnamed.eq1;
import unnamed.ex;
import unnamed.ju1;
import unnamed.zw1;

/**
 * Runs its task on the main thread.
 */
public class BlueToothDataWorker extends BaseWorker {
    public BlueToothDataWorker(@NonNull Context c, @NonNull WorkerParameters params) {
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
         * Returns a periodic request every 24 hours under the unique name, with the same
         * constraints as the one-time request.
         */
        @Override
        public zw1 getConstraints() {
            val constraints = new ex.a()
                    .b(eq1.CONNECTED)
                    .c(false)
                    .d(false)
                    .a();

            return new zw1.a(BlueToothDataWorker.class, 24, TimeUnit.HOURS)
                    .a(getUniqueName())
                    .f(constraints)
                    .b();
        }

        @Override
        public ju1 getRequest() {
            val constraints = new ex.a()
                    .b(eq1.CONNECTED)
                    .c(false)
                    .d(false)
                    .a();

            // One-time request with zero initial delay, registered under the base name.
            return new ju1.a(BlueToothDataWorker.class)
                    .a(getBaseName())
                    .g(0, TimeUnit.SECONDS)
                    .f(constraints)
                    .b();
        }

        /**
         * The "_periodic" and "_one_time" suffixes keep the two requests under separate names.
         */
        @Override
        public String getUniqueName() {
            return BlueToothDataWorker.class.getSimpleName() + "_periodic";
        }

        @Override
        public String getBaseName() {
            return BlueToothDataWorker.class.getSimpleName() + "_one_time";
        }
    }
}
