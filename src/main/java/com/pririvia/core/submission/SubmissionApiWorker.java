package com.pririvia.core.submission;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.CompressionType;
import unnamed.DeviceInfo3;
import unnamed.ServiceLocator3;
import unnamed.SdkUtils;
import unnamed.SubmissionApi;
import unnamed.WorkTask;

/**
 * Sends the SDK setup log (device data, SDK version and install id) to POST sdk/setup_log once the SDK is
 * ready.
 */
public class SubmissionApiWorker extends BaseWorker {

    public SubmissionApiWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, "SubmissionApiWorker", params);
    }

    @Override
    public WorkTask createTask() {
        return new SubmissionTask();
    }

    public static class SubmissionTask implements WorkTask {

        @Override
        public void run(Context context, Data inputData, final WorkerOutcomeListener listener) {
            String log;
            try {
                JSONObject json = new JSONObject((Map<?, ?>) DeviceInfo3.generatePhoneData());
                json.put("sdk_version", SdkUtils.getSdkVersion());
                json.put("iid", SdkUtils.getInstallId());
                json.put("timestamp", System.currentTimeMillis());
                log = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onOutcome(WorkerOutcomeListener.Outcome.FAILED);
                return;
            }
            new SubmissionApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
                    .submitSetupLog(log, (status, errorStatus) -> listener.onOutcome(status == 200
                            ? WorkerOutcomeListener.Outcome.SUCCESS
                            : WorkerOutcomeListener.Outcome.RETRY));
        }

        @Override
        public void stop() {
        }
    }

    public static class SubmissionApiWorkerConfig implements TaskSpec {

        @Override
        public String getUniqueName() {
            return "SubmissionApiWorker_periodic";
        }

        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @Override
        public String getBaseName() {
            return "SubmissionApiWorker_one_time";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            return new OneTimeWorkRequest.Builder(SubmissionApiWorker.class)
                    .addTag(getBaseName())
                    .setConstraints(constraints)
                    .build();
        }
    }
}
