package com.pririvia.frms.datasource.wrk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.CompressionType;
import unnamed.ServiceLocator3;
import unnamed.SurveyResponseApi;

/**
 * Sends the user's answer to a survey (PUT surveys/{id}); a refused or failed send is retried.
 */
public class SurveyUpdateWorker extends Worker {

    public SurveyUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String surveyId = input.getString(FrmsWorkScheduler.KEY_SURVEY_ID);
        if (surveyId == null) {
            return Result.failure();
        }
        int response = input.getInt(FrmsWorkScheduler.KEY_SURVEY_RESPONSE, 0);
        long timestamp = input.getLong(FrmsWorkScheduler.KEY_SURVEY_TS, System.currentTimeMillis());
        try {
            boolean sent = new SurveyResponseApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
                    .submitSurveyResponse(surveyId, response, timestamp);
            if (sent) {
                return Result.success();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return getRunAttemptCount() < 3 ? Result.retry() : Result.failure();
    }
}
