/*
 * Keeps a set of non-null objects in an open-addressing table whose length is used with a bit
 * mask, so that hash & mask picks each element's home slot. Collisions move to the following slots
 * by linear probing, wrapping at the end. add() doubles the table once size reaches the threshold
 * of capacity times load factor. remove() closes the gap by shifting later entries of the same
 * probe run back, so lookups never stop early. getTable() exposes the raw array, where null marks
 * an empty slot.
 */
package unnamed;

public final class ObjectHashSet<T> {

    public int size;
    /**
     * Always the table length minus one, so index & mask wraps probing past the last slot back to
     * slot 0.
     */
    public int mask;
    /**
     * Size at which add() doubles the table; for example, 16 slots at 0.75 give 12.
     */
    public int threshold;
    public final float loadFactor;
    public T[] table;

    public ObjectHashSet(int size, float loadFactor) {
        this.loadFactor = loadFactor;
        // The masking scheme relies on this length being a power of two, because only then does &
        // mask act as a modulo.
        int candidateSize = MathUtils.nextPowerOfTwo(size);
        this.mask = candidateSize - 1;
        this.threshold = (int) (loadFactor * candidateSize);
        this.table = (T[])(new Object[candidateSize]);
    }

    public ObjectHashSet() {
        this(16, 0.75F);
    }

    // spreads the hash bits with a golden-ratio multiply
    public static int hash(int h) {
        h *= -1640531527;
        return h ^ h >>> 16;
    }

    /**
     * Returns false and changes nothing when an equal element is already stored; a null element
     * fails with NullPointerException at hashCode().
     */
    public boolean add(final T t) {
        final T[] table = this.table;
        final int m = this.mask;
        int index = hash(t.hashCode()) & m;
        T current = table[index];
        if (current != null) {
            if (current.equals(t)) {
                return false;
            }
            // linear probing until a free slot or an equal element is found
            while (true) {
                // While the load factor keeps the threshold at or below the capacity, at least one
                // slot is empty before each insert, so this loop ends.
                index = index + 1 & m;
                current = table[index];
                if (current == null) {
                    break;
                }
                if (current.equals(t)) {
                    return false;
                }
            }
        }
        table[index] = t;
        // The table grows after the insert, not before it; for example, the 12th add into 16 slots
        // at 0.75 doubles the table to 32 slots with threshold 24.
        if (++this.size >= this.threshold) {
            this.rehash();
        }
        return true;
    }

    /**
     * Walks the old table downward from its end, skipping nulls, and reinserts elements until size
     * of them have moved, so size must match the real count of stored elements.
     */
    public void rehash() {
        final T[] table = this.table;
        int i = table.length;
        final int n = i << 1;
        final int mask = n - 1;
        final Object[] array = new Object[n];
        int size = this.size;
        while (size-- != 0) {
            do {
                i--;
            } while (table[i] == null);
            // An element may land in a different slot than before, because the wider mask uses one
            // more hash bit.
            int n2 = hash(table[i].hashCode()) & mask;
            while (array[n2] != null) {
                n2 = n2 + 1 & mask;
            }
            array[n2] = table[i];
        }
        this.mask = mask;
        this.threshold = (int)(n * this.loadFactor);
        this.table = (T[]) array;
    }

    public boolean remove(final T t) {
        final T[] table = this.table;
        final int m = this.mask;
        // Probes from the home slot until it finds an equal element or an empty slot; reaching
        // null first means the element is absent.
        int index = hash(t.hashCode()) & m;
        T current = table[index];
        if (current == null) {
            return false;
        }
        while (!current.equals(t)) {
            index = index + 1 & m;
            current = table[index];
            if (current == null) {
                return false;
            }
        }
        return backShiftDelete(index, table, m);
    }

    /**
     * Empties slot i by pulling later entries of its probe run back into the gap, moving the gap
     * forward each time, until an empty slot ends the run. It decrements size once and always
     * returns true.
     */
    public boolean backShiftDelete(
            int i,
            T[] array,
            int bitMask) {
        --this.size;
        while (true) {
            int next = i + 1;
            while (true) {
                next &= bitMask;
                final T current = array[next];
                if (current == null) {
                    array[i] = null;
                    return true;
                }
                final int home = hash(current.hashCode()) & bitMask;
                // move the entry into the gap unless its home slot lies between the gap and its position
                if (i <= next ? i >= home || home > next : i >= home && home > next) {
                    array[i] = current;
                    i = next;
                    break;
                }
                next++;
            }
        }
    }
    public Object[] getTable() {
        return this.table;
    }
}
