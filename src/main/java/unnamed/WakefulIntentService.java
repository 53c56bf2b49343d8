/*
 * Service base that acquires a wake lock, keyed by the service class's canonical name, before it
 * starts or enqueues work. The lock is released through ServiceHelper when work finishes or the
 * service is destroyed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class WakefulIntentService extends BaseLocationService {
    public static void startWakeful(Context context, Class<? extends WakefulIntentService> intentServiceClass, Intent intent) {
        ServiceHelper.getInstance().acquireWakeLock(context, intentServiceClass.getCanonicalName());
        BaseLocationService.launch(context, intent);
    }

    public static void enqueueWakeful(Context context, Class<? extends WakefulIntentService> intentServiceClass, Intent intent) {
        ServiceHelper.getInstance().acquireWakeLock(context, intentServiceClass.getCanonicalName());
        BaseLocationService.enqueue(context, intent);
    }

    @Override
    public void onWorkFinished() {
        // The release runs before the superclass call on both this path and onDestroy, so the lock
        // is let go whichever one ends the work.
        ServiceHelper.getInstance().releaseWakeLock(this);
        super.onWorkFinished();
    }

    @Override
    public void onDestroy() {
        ServiceHelper.getInstance().releaseWakeLock(this);
        super.onDestroy();
    }
}
