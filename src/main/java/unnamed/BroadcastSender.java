/*
 * Keeps one process-wide LocalBroadcastManager tied to the application context, so every broadcast
 * sent and every receiver registered here stays inside this process. The first getInstance call
 * fixes the context, and later calls ignore the one they pass. Each short-name method only
 * forwards to its full-name counterpart, which calls the manager directly.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts of the SDK (trip, crash, config and background-state events), carried by
 * LocalBroadcastManager. send/register/unregister are the short names the SDK code uses.
 */
public final class BroadcastSender {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile BroadcastSender instance;

    private final Context appContext;
    private final LocalBroadcastManager manager;

    private BroadcastSender(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = LocalBroadcastManager.getInstance(appContext);
    }

    /**
     * Double-checked locking: once the instance exists, the outer check skips the lock. The inner
     * check stops two threads that both passed the outer check from each building an instance.
     */
    public static BroadcastSender getInstance(Context context) {
        if (instance == null) {
            synchronized (BroadcastSender.class) {
                if (instance == null) {
                    instance = new BroadcastSender(context);
                }
            }
        }
        return instance;
    }

    public static BroadcastSender from(Context context) {
        return getInstance(context);
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public boolean send(Intent intent) {
        return sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
