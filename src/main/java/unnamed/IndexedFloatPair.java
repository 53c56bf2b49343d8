/*
 * Holds an int index with a low and a high float value, all fixed at construction.
 */
package unnamed;

public class IndexedFloatPair {

    public final float lowValue;
    public final int index;
    public final float highValue;

    public IndexedFloatPair(int index, float lowValue, float highValue) {
        this.index = index;
        this.lowValue = lowValue;
        this.highValue = highValue;
    }
}
