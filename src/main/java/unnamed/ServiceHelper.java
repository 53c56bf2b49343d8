package unnamed;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.pririvia.core.common.wrk.WorkScheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wake locks and service bookkeeping for the SDK's background services. Wake locks are partial
 * and keyed by tag: a service class's canonical name (wakeful services), a job key ("acn" while a
 * crash report syncs) or a timed tag. The trip-end lock is the single lock of acquireLock.
 */
public final class ServiceHelper {

    private static final ServiceHelper INSTANCE = new ServiceHelper();

    private final Map<String, PowerManager.WakeLock> locks = new HashMap<>();
    private final Set<String> foregroundServices = new HashSet<>();
    private PowerManager.WakeLock tripEndLock;

    private ServiceHelper() {
    }

    public static ServiceHelper getInstance() {
        return INSTANCE;
    }

    private static PowerManager.WakeLock newLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sdk:" + tag);
        lock.setReferenceCounted(false);
        return lock;
    }

    /** Holds the CPU for the service or job named by tag until released. */
    public synchronized void acquireWakeLock(Context context, String tag) {
        PowerManager.WakeLock lock = locks.get(tag);
        if (lock == null) {
            lock = newLock(context, tag);
            locks.put(tag, lock);
        }
        lock.acquire();
    }

    /** Holds the CPU for at most timeoutMs. */
    public synchronized void acquireWakeLock(Context context, String tag, long timeoutMs) {
        PowerManager.WakeLock lock = locks.get(tag);
        if (lock == null) {
            lock = newLock(context, tag);
            locks.put(tag, lock);
        }
        lock.acquire(timeoutMs);
    }

    /** Releases the lock a wakeful service was started with. */
    public synchronized void releaseWakeLock(Service service) {
        releaseWakeLock(service.getClass().getCanonicalName());
    }

    public synchronized void releaseWakeLock(String tag) {
        PowerManager.WakeLock lock = locks.remove(tag);
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    /** The trip-end lock: held while the finished trip is written, for at most timeoutMs. */
    public synchronized void acquireLock(Context context, String tag, long timeoutMs) {
        if (tripEndLock == null) {
            tripEndLock = newLock(context, tag);
        }
        tripEndLock.acquire(timeoutMs);
    }

    public synchronized void releaseLock() {
        if (tripEndLock != null && tripEndLock.isHeld()) {
            tripEndLock.release();
        }
    }

    /** Keeps the SDK running for a job (e.g. "acn", the crash report sync) until stopService. */
    public void startService(Context context, String key) {
        acquireWakeLock(context, key);
    }

    public void stopService(Context context, String key) {
        releaseWakeLock(key);
    }

    /** Records that the service has called startForeground. */
    public synchronized void onForegroundStarted(Service service) {
        foregroundServices.add(service.getClass().getCanonicalName());
    }

    public void markForeground(Service service) {
        onForegroundStarted(service);
    }

    public synchronized boolean isForeground(Class<? extends Service> serviceClass) {
        return foregroundServices.contains(serviceClass.getCanonicalName());
    }

    /** Enables a manifest component that the SDK keeps disabled until needed. */
    public void enableService(Context context, String className) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), className),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /** Releases every lock (the process is going down). */
    public synchronized void shutdown() {
        for (PowerManager.WakeLock lock : locks.values()) {
            if (lock.isHeld()) {
                lock.release();
            }
        }
        locks.clear();
        releaseLock();
        foregroundServices.clear();
    }

    // SDK lifecycle hooks: where the background workers and the location triggers are (re)started.

    /** The driver was activated: the full startup set of workers and the first geofences. */
    public static void start() {
        WorkScheduler.scheduleStartupWorkers();
        WorkScheduler.scheduleDeviceDataSync();
        GeoFenceUpdates.Companion.onActivate(ServiceLocator3.appContext);
    }

    /** The app process started (the launch report is AppExitReporter's): startup workers and geofences. */
    public static void onAppStarted() {
        WorkScheduler.scheduleStartupWorkers();
        GeoFenceUpdates.Companion.onAppLaunch(ServiceLocator3.appContext);
    }

    /** After an upgrade the registrations of the old version are gone: re-register them. */
    public static void onAppUpgraded() {
        WorkScheduler.scheduleDeferredWorkers();
    }

    /** The SDK was (re)started by a system event. */
    public static void onSdkStart() {
        WorkScheduler.scheduleLightweightWorkers();
    }

    /** After a reboot transition and geofence registrations are gone: re-register them. */
    public static void onAppBoot() {
        WorkScheduler.scheduleDeferredWorkers();
        GeoFenceUpdates.Companion.onGenericUpdate(ServiceLocator3.appContext, "boot");
    }
}
