/*
 * Thread factory that names threads prefix-N, using its own AtomicLong value as the counter, and
 * makes every thread a daemon with the configured priority. With nonBlocking set, it builds the
 * nested subclass, which carries RxJava's NonBlockingThread marker interface so RxJava can
 * recognise these threads.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory2 extends AtomicLong implements ThreadFactory {

    public final String prefix;

    public final int priority;

    public final boolean nonBlocking;

    /**
     * Defaults to Thread.NORM_PRIORITY and ordinary threads.
     */
    public NamedThreadFactory2(String prefix) {
        this(prefix, Thread.NORM_PRIORITY, false);
    }

    public NamedThreadFactory2(String prefix, int priority) {
        this(prefix, priority, false);
    }

    public NamedThreadFactory2(String prefix, int priority, boolean nonBlocking) {
        this.prefix = prefix;
        this.priority = priority;
        this.nonBlocking = nonBlocking;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet starts at 1, so prefix "io" yields "io-1", "io-2" and so on.
        String name = prefix + '-' + incrementAndGet();
        Thread t;
        if (nonBlocking) {
            t = new NonBlockingThread(r, name);
        } else {
            t = new Thread(r, name);
        }
        // setPriority throws IllegalArgumentException for values outside
        // MIN_PRIORITY..MAX_PRIORITY.
        t.setPriority(priority);
        // Daemon threads do not keep the JVM alive once other threads finish.
        t.setDaemon(true);
        return t;
    }

    @Override
    public String toString() {
        return "RxThreadFactory[" + prefix + "]";
    }

    public static final class NonBlockingThread extends Thread implements io.reactivex.internal.schedulers.NonBlockingThread {

        public NonBlockingThread(Runnable run, String name) {
            super(run, name);
        }
    }
}
