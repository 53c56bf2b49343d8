package com.pririvia.frms.datasource.wrk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CompressionType;
import unnamed.DeviceInfo3;
import unnamed.DeviceTokenApi;
import unnamed.PingManager;
import unnamed.ServiceLocator3;
import unnamed.SessionInfoProvider;

/**
 * Registers the device's push token with the server (client/push/device_token) for the signed-in
 * user. A failed upload is retried by WorkManager.
 */
public class FcmTokenUploadWorker extends Worker {

    public FcmTokenUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Without a session the server would refuse the token; the next start schedules it again.
        if (!DeviceInfo3.isUserLoggedIn()) {
            return Result.success();
        }
        try {
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken(), 60, TimeUnit.SECONDS);
            Integer accountId = SessionInfoProvider.INSTANCE.getAccountId();
            final AtomicBoolean sent = new AtomicBoolean(false);
            final CountDownLatch done = new CountDownLatch(1);
            new DeviceTokenApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON))
                    .registerDeviceToken(token, accountId == null ? 0 : accountId, success -> {
                        sent.set(success);
                        done.countDown();
                    });
            done.await(60, TimeUnit.SECONDS);
            PingManager.getInstance().logMessage(PingManager.EventType.submit_fcm_token, "sent:" + sent.get());
            return sent.get() ? Result.success() : retryOrFail();
        } catch (Exception e) {
            PingManager.getInstance().logMessage(PingManager.EventType.submit_fcm_token, "error:" + e.getMessage());
            return retryOrFail();
        }
    }

    /** A few retries cover a dropped connection; the next start uploads the token again anyway. */
    private Result retryOrFail() {
        return getRunAttemptCount() < 3 ? Result.retry() : Result.failure();
    }
}
