/*
 * Declares a way to post Runnables and to expose an Executor and scheduler.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    void post(Runnable runnable);

    Executor getExecutor();

    TaskScheduler getScheduler();
}
