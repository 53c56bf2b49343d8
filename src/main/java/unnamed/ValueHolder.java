/*
 * Mutable holder for one Holdable value; after clear, getValue returns null.
 */
package unnamed;

public class ValueHolder<V extends Holdable> {
    public V value;

    public void setValue(V value) {
        this.value = value;
    }

    public final V getValue() {
        return this.value;
    }

    public void clear() {
        this.value = null;
    }
}
