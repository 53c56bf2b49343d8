package com.pririvia.frms.datasource.wrk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppConfig;
import unnamed.AppContainer;

/**
 * Fetches the app config (client/config/services/app) and stores it; a failed fetch is retried.
 */
public class AppConfigSyncWorker extends Worker {

    public AppConfigSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean force = getInputData().getBoolean(FrmsWorkScheduler.KEY_FORCE, false);
        final AtomicBoolean updated = new AtomicBoolean(false);
        final CountDownLatch done = new CountDownLatch(1);
        AppContainer.getInstance().getAppConfig().requestUpdate(force, true, new AppConfig.UpdateListener() {
            @Override
            public void onUpdated() {
                updated.set(true);
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        });
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A few retries cover a dropped connection; the next start or push asks again anyway.
        if (updated.get()) {
            return Result.success();
        }
        return getRunAttemptCount() < 3 ? Result.retry() : Result.failure();
    }
}
