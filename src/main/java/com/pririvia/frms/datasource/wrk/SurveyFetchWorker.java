package com.pririvia.frms.datasource.wrk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.CompressionType;
import unnamed.ServiceLocator3;
import unnamed.SurveyConfig;
import unnamed.SurveyManager;
import unnamed.SurveyRequest;

/**
 * Fetches the current survey (GET surveys). A survey with a new id is stored through
 * SurveyManager, which starts its display count afresh; the one already stored is kept as is.
 */
public class SurveyFetchWorker extends Worker {

    public SurveyFetchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        SurveyRequest.SurveyDetails details =
                new SurveyRequest(ServiceLocator3.networkManager.createRequest(CompressionType.JSON)).fetchSurvey();
        if (details == null || TextUtils.isEmpty(details.getSurveyData())) {
            return Result.success();
        }
        SurveyConfig stored = SurveyManager.loadSurveyConfig(getApplicationContext());
        if (stored == null || !TextUtils.equals(String.valueOf(stored.getId()), details.getSurveyId())) {
            SurveyManager.saveSurveyData(getApplicationContext(), details.getSurveyData());
        }
        return Result.success();
    }
}
