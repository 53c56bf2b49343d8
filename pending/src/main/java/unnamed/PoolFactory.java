/*
 * Factory methods that return a new BasicObjectPool or SyncObjectPool, typed as ObjectPool.
 */
package unnamed;

public abstract class PoolFactory {

    public static ObjectPool createSimplePool() {
        return new BasicObjectPool();
    }

    public static ObjectPool createSyncPool() {
        return new SyncObjectPool();
    }
}
