/*
 * Wraps androidx Pools.SimplePool so that acquire and release each hold one private lock. This
 * lets several threads share a pool capped at maxPoolSize.
 */
package unnamed;

import androidx.core.util.Pools;

public class SynchronizedFixedPool<T> extends Pools.SimplePool<T> {
    private final Object lock = new Object();

    public SynchronizedFixedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(T element) {
        synchronized (lock) {
            return super.release(element);
        }
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
