/*
 * Builds the WorkManager request that runs this worker once, and supplies a CommandWorker as the
 * task the BaseWorker base class runs. A caller creates the nested factory with a force flag and
 * calls getRequest. The flag reaches the running worker as input data under the key "force".
 * WorkManager holds the run until the device has a network connection.
 */
package com.pririvia.core.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

import unnamed.CommandWorker;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import unnamed.WorkTask;
import androidx.work.PeriodicWorkRequest;

public class EndPointCommandWorker extends BaseWorker {


    public static class EndPointCommandRequestFactory implements TaskSpec {

        /**
         * Final, so every request built by one factory carries the same "force" value.
         */
        public final boolean forceFlag;

        public EndPointCommandRequestFactory(boolean forceFlag) {
            this.forceFlag = forceFlag;
        }

        @Override
        public String getBaseName() {
            return "EndPointCommandWorker_one_time";
        }

        @Override
        public String getUniqueName() {
            return "EndPointCommandWorker_periodic";
        }

        @Override
        public OneTimeWorkRequest getRequest() {

            // The flag is the only input value passed. Any reader must use the exact key "force",
            // or the Data lookup falls back to its default.
            Data data = new Data.Builder()
                    .putBoolean("force", forceFlag)
                    .build();

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // The base name doubles as the tag, so every one-time run built here can be queried or
            // cancelled as a group through that tag. The zero delay lets the run start as soon as
            // the CONNECTED constraint holds.
            return new OneTimeWorkRequest.Builder(EndPointCommandWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(0L, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build();
        }

        @Nullable
        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }
    }

    public EndPointCommandWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, "EndPointCommandWorker", params);
    }

    @NotNull
    @Override
    public WorkTask createTask() {
        return new CommandWorker();
    }
}
