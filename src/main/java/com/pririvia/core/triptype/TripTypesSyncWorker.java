package com.pririvia.core.triptype;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import java.util.concurrent.TimeUnit;

import unnamed.BroadcastSender;
import unnamed.CompressionType;
import unnamed.ServiceLocator3;
import unnamed.TripTypesApi;
import unnamed.WorkTask;

/**
 * Fetches the trip-type list (GET trips/tags), stores it as JSON under KEY_TRIP_TYPES and
 * broadcasts ACTION_TRIP_TYPES_UPDATED.
 */
public class TripTypesSyncWorker extends BaseWorker {

    public static final String KEY_TRIP_TYPES = "trip_types_list";
    public static final String ACTION_TRIP_TYPES_UPDATED = "com.pririvia.sdk.TRIP_TYPES_UPDATED";

    public TripTypesSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, "TripTypesSyncWorker", params);
    }

    @Override
    public WorkTask createTask() {
        return new TripTypesTask();
    }

    public static class TripTypesTask implements WorkTask {

        @Override
        public void run(final Context context, Data inputData, final WorkerOutcomeListener listener) {
            new TripTypesApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
                    .requestTripTypes(types -> {
                        if (types == null) {
                            listener.onOutcome(WorkerOutcomeListener.Outcome.RETRY);
                            return;
                        }
                        ServiceLocator3.storageManager.putString(KEY_TRIP_TYPES, types.toString(), false);
                        BroadcastSender.getInstance(context).send(new Intent(ACTION_TRIP_TYPES_UPDATED));
                        listener.onOutcome(WorkerOutcomeListener.Outcome.SUCCESS);
                    });
        }

        @Override
        public void stop() {
        }
    }

    public static class TripTypesSyncConfig implements TaskSpec {
        public final int initialDelay;

        public TripTypesSyncConfig(int initialDelaySeconds) {
            this.initialDelay = initialDelaySeconds;
        }

        @Override
        public String getUniqueName() {
            return "TripTypesSyncWorker_periodic";
        }

        @Override
        public PeriodicWorkRequest getConstraints() {
            return null;
        }

        @Override
        public String getBaseName() {
            return "TripTypesSyncWorker_one_time";
        }

        @Override
        public OneTimeWorkRequest getRequest() {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            return new OneTimeWorkRequest.Builder(TripTypesSyncWorker.class)
                    .addTag(getBaseName())
                    .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();
        }
    }
}
