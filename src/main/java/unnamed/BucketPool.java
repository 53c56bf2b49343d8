package unnamed;

import android.util.SparseArray;

import java.util.LinkedList;

/**
 * A pool class that stores items per key.
 * <p>
 * Keys are kept in order from most recently used.
 * Items within the same key are returned in the order in which they were added, so it is better to return them to the pool
 * in the order in which they might be retrieved once again.
 *
 * @param <T> pooled value type
 */
public class BucketPool<T> {
    public final SparseArray<PoolEntry<T>> keyToEntry = new SparseArray<>();

    public PoolEntry<T> head, tail;

    /**
     * Get pooled item
     *
     * @param key item key
     * @return item that was previously offered within the key or null
     */
    public synchronized T poll(int key) {
        PoolEntry<T> entry = keyToEntry.get(key);
        if (entry == null) {
            return null;
        }
        // return item
        T val = entry.values.pollFirst();
        // increase item priority
        moveToFront(entry);
        return val;
    }

    /**
     * Remove empty entry from the pool
     *
     * @param entry to remove
     */
    public final void removeIfEmpty(PoolEntry<T> entry) {
        if (entry != null && entry.values.isEmpty()) {
            unlink(entry);
            keyToEntry.remove(entry.key);
        }
    }

    /**
     * Move entry to the top of the list
     *
     * @param entry entry to bring to the top
     */
    public final void moveToFront(PoolEntry<T> entry) {
        if (head == entry) {
            // already at the beginning
            return;
        }
        unlink(entry);
        if (head == null) {
            head = entry;
            tail = entry;
        } else {
            entry.next = head;
            head.prev = entry;
            head = entry;
        }
    }

    /**
     * @param entry entry to unlink from the list
     */
    public final synchronized void unlink(PoolEntry<T> entry) {
        PoolEntry<T> prev = entry.prev;
        PoolEntry<T> next = entry.next;
        if (prev != null) {
            prev.next = next;
        }
        if (next != null) {
            next.prev = prev;
        }
        entry.prev = null;
        entry.next = null;
        if (entry == head) {
            head = next;
        }
        if (entry == tail) {
            tail = prev;
        }
    }

    /**
     * Adds value to the pool with given key
     *
     * @param key to store value
     * @param val value to add
     */
    public synchronized void put(int key, T val) {
        PoolEntry<T> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new PoolEntry<>(null, key, new LinkedList<>(), null);
            keyToEntry.put(key, entry);
        }
        entry.values.addLast(val);
        // increase item priority
        moveToFront(entry);
    }

    /**
     * Retrieve object with the lowest utilization priority
     *
     * @return the least used object or null
     */
    public synchronized T pollLast() {
        PoolEntry<T> last = tail;
        if (last == null) {
            return null;
        }
        T val = last.values.pollLast();
        removeIfEmpty(last);
        return val;
    }

    public static class PoolEntry<I> {
        public PoolEntry<I> prev, next;

        public int key;
        public LinkedList<I> values;

        public PoolEntry(PoolEntry<I> prev, int key, LinkedList<I> list, PoolEntry<I> next) {
            this.prev = prev;
            this.key = key;
            this.values = list;
            this.next = next;
        }

        @Override
        public String toString() {
            return "LinkedEntry(key: " + key + ")";
        }
    }
}
