/*
 * Process-wide TaskRunner that forwards executeTask, postTask and isMainThread to whichever runner
 * activeDelegate holds, a DefaultTaskRunner from construction. The two static Executors look up
 * the singleton on every call, so they follow a replaced delegate: mainExecutor goes through
 * executeTask and diskExecutor through postTask.
 */
package unnamed;

import java.util.concurrent.Executor;

public class TaskExecutor2 extends TaskRunner {

    public TaskRunner activeDelegate;
    public TaskRunner defaultDelegate;

    public static volatile TaskExecutor2 instance;

    public static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().executeTask(command);
        }
    };

    public static final Executor diskExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().postTask(command);
        }
    };

    public TaskExecutor2() {
        defaultDelegate = new DefaultTaskRunner();
        activeDelegate = defaultDelegate;
    }

    /**
     * Double-checked locking: the volatile read is a lock-free fast path, and the recheck inside
     * the class lock keeps two racing threads from creating two instances.
     */
    public static TaskExecutor2 getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor2.class) {
            if (instance == null) {
                instance = new TaskExecutor2();
            }
        }
        return instance;
    }

    public static Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeTask(Runnable runnable) {
        activeDelegate.executeTask(runnable);
    }

    @Override
    public boolean isMainThread() {
        return activeDelegate.isMainThread();
    }

    @Override
    public void postTask(Runnable runnable) {
        activeDelegate.postTask(runnable);
    }
}
