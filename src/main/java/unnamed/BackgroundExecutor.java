/*
 * A lazily created singleton that hands each job to a cached thread pool. Idle threads are reused,
 * and new ones are made when all are busy, with no upper bound.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide executor for short background jobs (workers in BG_THREAD mode, file I/O, dumps).
 */
public final class BackgroundExecutor implements Executor {

    private static volatile BackgroundExecutor instance;

    private final ExecutorService executor;

    private BackgroundExecutor() {
        final AtomicInteger count = new AtomicInteger();
        // Threads are numbered bg_exec_1, bg_exec_2 and so on; as daemons they do not keep the
        // process from exiting.
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "bg_exec_" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        executor = Executors.newCachedThreadPool(factory);
    }

    public static BackgroundExecutor getInstance() {
        // Double-checked locking; volatile on instance keeps another thread from seeing a
        // half-built object.
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
