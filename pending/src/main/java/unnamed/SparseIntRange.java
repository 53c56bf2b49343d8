/*
 * Holds an index range over a SparseIntArray plus an offset, a count limit and a default value.
 * Only enabled can change after construction, and it starts false.
 */
package unnamed;

import android.util.SparseIntArray;

public class SparseIntRange {

    public final int offset;
    public boolean enabled;
    public final int endIndex;
    public final int maxCount;
    public final int startIndex;
    public final SparseIntArray values;
    public final int defaultValue;

    public SparseIntRange(int startIndex, int endIndex, SparseIntArray values) {
        // The short form uses offset 0, a count limit of Integer.MAX_VALUE and a default value of
        // -1.
        this(startIndex, endIndex, values, 0, Integer.MAX_VALUE, -1);
    }

    public SparseIntRange(int startIndex, int endIndex, SparseIntArray values, int offset, int maxCount, int defaultValue) {
        // The condition passed here requires 0 <= startIndex <= endIndex, so (3, 2) or (-1, 0)
        // fails it.
        m22.i(startIndex >= 0 && endIndex >= startIndex);
        this.offset = offset;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.maxCount = maxCount;
        this.values = values;
        this.defaultValue = defaultValue;
    }
}
