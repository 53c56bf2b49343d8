/*
 * Builds the WorkManager request that runs this worker once, and supplies an S3UploadSyncTask as
 * the task the BaseWorker base class runs. A caller creates the nested factory with a force flag
 * and then calls getRequest. The flag is copied into the request's input data under
 * "force_upload". The run waits for a network connection.
 */
package com.pririvia.core.fileupload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import unnamed.S3UploadSyncTask;
import unnamed.WorkTask;
import androidx.work.PeriodicWorkRequest;

public class S3UploadSyncWorker extends BaseWorker {

    public static class S3UploadSyncRequestFactory implements TaskSpec {

        /**
         * Not final, so a caller may change it between construction and getRequest. getRequest
         * reads the value current at the moment it is called.
         */
        public boolean forceUpload;

        public S3UploadSyncRequestFactory(boolean forceUpload) {
            this.forceUpload = forceUpload;
        }

        @Override
        public String getBaseName() {
            return "S3UploadSyncWorker_one_time";
        }

        @Override
        public String getUniqueName() {
            return "S3UploadSyncWorker_periodic";
        }

        @Nullable
        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @NonNull
        @Override
        public OneTimeWorkRequest getRequest() {

            // The key "force_upload" differs from the "force" key used by EndPointCommandWorker. A
            // reader must use this exact string.
            Data data = new Data.Builder()
                    .putBoolean("force_upload", forceUpload)
                    .build();

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .setRequiresCharging(false)
                    .build();

            // Tagging with the base name groups every one-time run built here under one tag. The
            // zero initial delay means only the network constraint can hold the run back.
            return new OneTimeWorkRequest.Builder(S3UploadSyncWorker.class)
                    .addTag(getBaseName())
                    .setConstraints(constraints)
                    .setInitialDelay(0l, TimeUnit.SECONDS)
                    .setInputData(data)
                    .build();
        }
    }


    public S3UploadSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, "S3UploadSyncWorker", params);

    }

    @NotNull
    @Override
    public WorkTask createTask() {
        return new S3UploadSyncTask();
    }
}
