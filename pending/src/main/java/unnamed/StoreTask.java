/*
 * Runnable that captures a store, a key and a timestamp, so that PersistentStore.store can be
 * called later on whatever thread runs it.
 */
package unnamed;

public final class StoreTask implements Runnable {
    public final PersistentStore storage;
    public final String key;
    public final long timestamp;
    public StoreTask(final PersistentStore storage, final String key, long timestamp) {
        this.storage = storage;
        this.key = key;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        PersistentStore.store(this.storage, this.key, this.timestamp);
    }
}
