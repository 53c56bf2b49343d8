/*
 * Maps long keys to values using two parallel arrays, mKeys and mValues, kept sorted by key, with
 * only the first mSize slots in use. Lookups binary-search those slots through
 * ArrayUtils.binarySearch. Removal does not shift anything: it overwrites the value with the
 * DELETED sentinel and raises mGarbage. Compaction is put off until gc, which the index-based
 * accessors and size run first. put can reuse a deleted slot at the insertion point; otherwise it
 * grows the arrays when full and shifts the tail to keep the keys sorted.
 */
package unnamed;

public class LongSparseArray<E> implements Cloneable {
    /**
     * Marker for a removed slot, compared by identity. get reports it as absent, and gc strips it
     * out.
     */
    public static final Object DELETED = new Object();
    /**
     * True while at least one slot in the used range may hold DELETED. delete and removeAt set it;
     * gc and clear reset it.
     */
    public boolean mGarbage = false;
    public long[] mKeys;
    public int mSize;
    public Object[] mValues;

    public LongSparseArray() {
        this(10);
    }

    /**
     * Only values are nulled, to drop references. Keys past mSize are ignored, so they can stay.
     */
    public void clear() {
        int size = this.mSize;
        Object[] values = this.mValues;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        this.mSize = 0;
        this.mGarbage = false;
    }

    @Override
    public LongSparseArray<E> clone() {
        try {
            // The arrays are cloned so the copy and the original do not share storage. The stored
            // values themselves are shared, because array clone is shallow.
            LongSparseArray<E> longSparseArray = (LongSparseArray) super.clone();
            longSparseArray.mKeys = (long[]) this.mKeys.clone();
            longSparseArray.mValues = (Object[]) this.mValues.clone();
            return longSparseArray;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    // Compacts the arrays by dropping entries marked as deleted.
    public final void gc() {
        // Keeps live entries in their relative order, so the keys stay sorted. Example: keys
        // [1,2,3] with values [a,DELETED,c] become keys [1,3] and values [a,c], and mSize becomes
        // 2.
        int size = this.mSize;
        int newSize = 0;
        long[] keys = this.mKeys;
        Object[] values = this.mValues;
        for (int i = 0; i < size; i++) {
            Object value = values[i];
            if (value != DELETED) {
                if (i != newSize) {
                    keys[newSize] = keys[i];
                    values[newSize] = value;
                    // Clears the vacated slot so the moved value is not referenced twice.
                    values[i] = null;
                }
                newSize++;
            }
        }
        this.mGarbage = false;
        this.mSize = newSize;
    }

    public E get(long key, E valueIfKeyNotFound) {
        // No gc is needed here, because deleted slots keep their keys in place and the search
        // stays valid over them.
        int binarySearch = ArrayUtils.binarySearch(this.mKeys, this.mSize, key);
        if (binarySearch < 0) {
            return valueIfKeyNotFound;
        }
        Object[] values = this.mValues;
        return values[binarySearch] == DELETED ? valueIfKeyNotFound : (E) values[binarySearch];
    }

    public int indexOfKey(long key) {
        // Compacts first, so a returned index matches keyAt and valueAt. A negative result is the
        // bitwise complement of the insertion point.
        if (this.mGarbage) {
            gc();
        }
        return ArrayUtils.binarySearch(this.mKeys, this.mSize, key);
    }

    public long keyAt(int i) {
        if (this.mGarbage) {
            gc();
        }
        return this.mKeys[i];
    }

    public void put(long key, E value) {
        int binarySearch = ArrayUtils.binarySearch(this.mKeys, this.mSize, key);
        if (binarySearch >= 0) {
            this.mValues[binarySearch] = value;
            return;
        }
        // The complement of a miss gives the insertion point. Example: with keys [10,30], putting
        // 20 searches to -2, so i is 1.
        int i = ~binarySearch;
        // When the slot at the insertion point holds DELETED, the new key fits between its
        // neighbours and the slot is reused directly at the end of the method.
        if (i >= this.mSize || this.mValues[i] != DELETED) {
            // Compaction runs only when the arrays are full. It moves entries, so the insertion
            // point is searched again.
            if (this.mGarbage && this.mSize >= this.mKeys.length) {
                gc();
                i = ~ArrayUtils.binarySearch(this.mKeys, this.mSize, key);
            }
            if (this.mSize >= this.mKeys.length) {
                // Grows to ArrayUtils.idealLongArraySize(mSize + 1) and copies the whole old
                // arrays into the new ones.
                int idealLongArraySize = ArrayUtils.idealLongArraySize(this.mSize + 1);
                long[] newKeys = new long[idealLongArraySize];
                Object[] newValues = new Object[idealLongArraySize];
                long[] oldKeys = this.mKeys;
                System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                Object[] oldValues = this.mValues;
                System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                this.mKeys = newKeys;
                this.mValues = newValues;
            }
            // Shifts entries i to mSize-1 right by one to open slot i. Nothing moves when
            // appending at the end.
            if (this.mSize - i != 0) {
                long[] keys = this.mKeys;
                System.arraycopy(keys, i, keys, i + 1, this.mSize - i);
                Object[] values = this.mValues;
                System.arraycopy(values, i, values, i + 1, this.mSize - i);
            }
            this.mKeys[i] = key;
            this.mValues[i] = value;
            this.mSize++;
            return;
        }
        this.mKeys[i] = key;
        this.mValues[i] = value;
    }

    public void delete(long key) {
        int binarySearch = ArrayUtils.binarySearch(this.mKeys, this.mSize, key);
        // A missing key or an already deleted slot is a no-op, so deleting twice does nothing. The
        // arrays never shrink here.
        if (binarySearch >= 0 && this.mValues[binarySearch] != DELETED) {
            this.mValues[binarySearch] = DELETED;
            this.mGarbage = true;
        }
    }

    public void removeAt(int i) {
        // Uses i directly without running gc, so i refers to the current uncompacted layout.
        if (this.mValues[i] != DELETED) {
            this.mValues[i] = DELETED;
            this.mGarbage = true;
        }
    }

    public int size() {
        if (this.mGarbage) {
            gc();
        }
        return this.mSize;
    }

    public E valueAt(int i) {
        if (this.mGarbage) {
            gc();
        }
        return (E) this.mValues[i];
    }

    public String toString() {
        // size() runs gc, so the loop below walks compacted arrays.
        if (size() <= 0) {
            return "{}";
        }
        // The capacity guess is about 28 characters per entry.
        StringBuilder sb = new StringBuilder(this.mSize * 28);
        sb.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keyAt(i));
            sb.append('=');
            E valueAt = valueAt(i);
            // Prints a self-reference as a placeholder rather than calling its toString again.
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    public LongSparseArray(int i) {
        // A zero capacity shares ArrayUtils' empty arrays instead of allocating. The first put
        // then grows them.
        if (i == 0) {
            this.mKeys = ArrayUtils.EMPTY_LONGS;
            this.mValues = ArrayUtils.EMPTY_OBJECTS;
        } else {
            int idealLongArraySize = ArrayUtils.idealLongArraySize(i);
            this.mKeys = new long[idealLongArraySize];
            this.mValues = new Object[idealLongArraySize];
        }
    }

    /**
     * Returns null both for an absent key and for a deleted one.
     */
    public E get(long key) {
        return get(key, null);
    }
}
