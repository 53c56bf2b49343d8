package com.pririvia.frms.datasource.wrk;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import unnamed.AppContainer;
import unnamed.WorkManagerProvider;

/**
 * Enqueues the app's own background work (push token, discount notification, surveys, app
 * config) with WorkManager. Every request waits for a connected network.
 */
public final class FrmsWorkScheduler {

    public static final String KEY_FORCE = "force_update_key";
    public static final String KEY_SURVEY_ID = "survey_id_key";
    public static final String KEY_SURVEY_RESPONSE = "survey_response_key";
    public static final String KEY_SURVEY_TS = "survey_ts_key";

    private FrmsWorkScheduler() {
    }

    /** Sends the current push token; a newer request replaces one still waiting. */
    public static void scheduleFcmTokenUpload() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FcmTokenUploadWorker.class)
                .setConstraints(networkConstraints())
                .build();
        workManager().enqueueUniqueWork("FcmTokenUploadWorker", ExistingWorkPolicy.REPLACE, request);
    }

    /** Checks the discount once a day; an already scheduled check is kept. */
    public static void scheduleDiscountNotif() {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DiscountNotifWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(networkConstraints())
                .build();
        workManager().enqueueUniquePeriodicWork("DiscountNotifWorker", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** Fetches the current survey; force replaces a fetch still waiting. */
    public static void scheduleSurveyFetch(boolean force) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SurveyFetchWorker.class)
                .setConstraints(networkConstraints())
                .build();
        workManager().enqueueUniqueWork("SurveyFetchWorker",
                force ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Reports the user's answer to a survey: 0 accepted, 1 pending, 2 declined, at timestamp
     * (ms). Answers to different surveys are kept apart.
     */
    public static void scheduleSurveyUpdate(String surveyId, int response, long timestamp) {
        Data input = new Data.Builder()
                .putString(KEY_SURVEY_ID, surveyId)
                .putInt(KEY_SURVEY_RESPONSE, response)
                .putLong(KEY_SURVEY_TS, timestamp)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SurveyUpdateWorker.class)
                .setConstraints(networkConstraints())
                .setInputData(input)
                .build();
        workManager().enqueueUniqueWork("SurveyUpdateWorker_" + surveyId, ExistingWorkPolicy.REPLACE, request);
    }

    /** Fetches the app config; force asks for it whatever version is held. */
    public static void scheduleAppConfigSync(boolean force) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AppConfigSyncWorker.class)
                .setConstraints(networkConstraints())
                .setInputData(new Data.Builder().putBoolean(KEY_FORCE, force).build())
                .build();
        workManager().enqueueUniqueWork("AppConfigSyncWorker",
                force ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }

    private static Constraints networkConstraints() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    private static WorkManager workManager() {
        Context context = AppContainer.getInstance().getAppContext();
        return WorkManagerProvider.getInstance(context);
    }
}
