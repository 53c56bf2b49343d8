/*
 * Keeps a registry of single-thread scheduled executors and one shared purge thread that
 * periodically calls purge() on each registered executor and drops those already shut down. Two
 * system properties decide whether purging runs and how often. They are read once during class
 * initialization, and then the static block starts the purge thread. newScheduledExecutor creates
 * an executor and registers it.
 */
package unnamed;

import io.reactivex.functions.Function;
import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledExecutors {
    public static final AtomicReference<ScheduledExecutorService> purgeService = new AtomicReference<>();
    /**
     * Only the keys are used, since the value is the executor itself.
     */
    public static final Map<ScheduledThreadPoolExecutor, Object> executorRegistry = new ConcurrentHashMap();
    /**
     * Must be read before purgePeriodSeconds, because that field's reader takes this value; the
     * static block below runs after both initializers.
     */
    public static final boolean purgeEnabled = readBooleanProperty(true, "rx2.purge-enabled", true, true, new SystemPropertyReader());
    /**
     * With purging disabled the period is 1, and a missing or unparsable property also gives 1.
     */
    public static final int purgePeriodSeconds = readIntProperty(purgeEnabled, "rx2.purge-period-seconds", 1, 1, new SystemPropertyReader());

    public static final class SystemPropertyReader implements Function<String, String> {
        @Override 
        public String apply(String key) {
            return System.getProperty(key);
        }
    }

    public static final class PurgeTask implements Runnable {
        @Override 
        public void run() {
            // Iterates over a copy of the keys, so executors registered during a run are only
            // purged on the next run.
            for (ScheduledThreadPoolExecutor scheduledThreadPoolExecutor : new ArrayList<>(ScheduledExecutors.executorRegistry.keySet())) {
                if (scheduledThreadPoolExecutor.isShutdown()) {
                    ScheduledExecutors.executorRegistry.remove(scheduledThreadPoolExecutor);
                } else {
                    scheduledThreadPoolExecutor.purge();
                }
            }
        }
    }

    static {
        initPurge();
    }

    public static ScheduledExecutorService newScheduledExecutor(ThreadFactory threadFactory) {
        ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(1, threadFactory);
        registerExecutor(purgeEnabled, newScheduledThreadPool);
        return newScheduledThreadPool;
    }

    public static boolean readBooleanProperty(boolean enabled, String key, boolean defaultValue, boolean disabledValue, Function<String, String> reader) {
        if (enabled) {
            try {
                String value = reader.apply(key);
                if (value == null) {
                    return defaultValue;
                }
                // Only the exact text true gives true, so TRUE or yes gives false; a missing key
                // or a throwing reader gives defaultValue.
                return "true".equals(value);
            } catch (Throwable ex) {
                return defaultValue;
            }
        } else {
            return disabledValue;
        }
    }

    public static int readIntProperty(boolean enabled, String key, int defaultValue, int disabledValue, Function<String, String> reader) {
        if (enabled) {
            try {
                String value = reader.apply(key);
                if (value == null) {
                    return defaultValue;
                }
                // A value such as 5 gives 5, while abc makes parseInt throw and the catch returns
                // defaultValue.
                return Integer.parseInt(value);
            } catch (Throwable ex) {
                return defaultValue;
            }
        } else {
            return disabledValue;
        }
    }

    public static void registerExecutor(boolean enabled, ScheduledExecutorService scheduledExecutorService) {
        // Executors that are not ScheduledThreadPoolExecutor instances are never registered or
        // purged, and neither is any executor while purging is off.
        if (enabled && (scheduledExecutorService instanceof ScheduledThreadPoolExecutor)) {
            executorRegistry.put((ScheduledThreadPoolExecutor) scheduledExecutorService, scheduledExecutorService);
        }
    }

    public static void startPurge(boolean enabled) {
        if (enabled) {
            while (true) {
                AtomicReference<ScheduledExecutorService> atomicReference = purgeService;
                ScheduledExecutorService scheduledExecutorService = atomicReference.get();
                if (scheduledExecutorService == null) {
                    ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(1, new RxThreadFactory("RxSchedulerPurge"));
                    // If another thread installed a purge service first, this pool is shut down
                    // and the loop rereads the reference, finds it set and returns. So at most one
                    // purge schedule is started.
                    if (!atomicReference.compareAndSet(scheduledExecutorService, newScheduledThreadPool)) {
                        newScheduledThreadPool.shutdownNow();
                    } else {
                        newScheduledThreadPool.scheduleAtFixedRate(new PurgeTask(), (long) purgePeriodSeconds, (long) purgePeriodSeconds, TimeUnit.SECONDS);
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    public static void initPurge() {
        startPurge(purgeEnabled);
    }
}
