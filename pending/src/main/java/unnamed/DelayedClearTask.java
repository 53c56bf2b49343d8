/*
 * Clears the owner's service cache with the stored timestamp, then sets the owner's pending field
 * to null.
 */
package unnamed;

public final class DelayedClearTask implements Runnable {
    public final CacheOwner owner;
    public final long timestamp;

    public DelayedClearTask(CacheOwner owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        this.owner.service.getCache().clear(this.timestamp);
        this.owner.pending = null;
    }
}
