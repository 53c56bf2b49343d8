/*
 * Runnable that stores an item under a key in the storage obtained from ServiceLocator.getStorage
 * for the owner. It calls ensureOpen on that storage before storing.
 */
package unnamed;

public final class StoreTask2 implements Runnable {
    public final ServiceLocator owner;
    public final Item item;
    public final String key;

    public StoreTask2(ServiceLocator owner, Item item, String key) {
        this.owner = owner;
        this.item = item;
        this.key = key;
    }

    @Override
    public final void run() {
        ServiceLocator.getStorage(owner).ensureOpen();
        ServiceLocator.getStorage(owner).store(item, key);
    }
}
