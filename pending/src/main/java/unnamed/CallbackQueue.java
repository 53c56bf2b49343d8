/*
 * Buffers completion listeners and hands each one the finished task when drained. Listeners run
 * outside the lock, so one may enqueue more. The running drain loop then picks those up, and the
 * draining flag keeps a second caller from draining at the same time.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

public final class CallbackQueue<TResult> {
    public final Object lock;
    public Queue<TaskListener<TResult>> queue;
    public boolean draining;

    public CallbackQueue() {
        this.lock = new Object();
    }

    public final void enqueue(TaskListener<TResult> task) {
        synchronized (this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque<>();
            }
            this.queue.add(task);
        }
    }

    public final void drain(Task2<TResult> task) {
        TaskListener<TResult> task2;
        synchronized (this.lock) {
            // Either nothing was ever enqueued, or a drain is already running and will reach any
            // newly added items.
            if (this.queue == null || this.draining) {
                return;
            }
            this.draining = true;
        }

        while (true) {
            synchronized (this.lock) {
                task2 = this.queue.poll();
                if (task2 == null) {
                    this.draining = false;
                    return;
                }
            }
            task2.onComplete(task);
        }
    }
}
