/*
 * Builder that starts from the ListMessage default instance and appends integer values to the
 * message it wraps.
 */
package unnamed;

public final class ListMessageBuilder extends GeneratedBuilder implements BuilderOwner {
    public final ListMessageBuilder addAll(Iterable values) {
        // While isBuilt is set, copyOnWrite runs before the change and the flag is cleared, so
        // only the first change after a build makes the copy.
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        ListMessage.addAllValues((ListMessage) this.instance, values);
        return this;
    }

    public final ListMessageBuilder addValue(int value) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        ListMessage.addValue((ListMessage) this.instance, value);
        return this;
    }

    public ListMessageBuilder() {
        super(ListMessage.getDefaultInstance());
    }

    public ListMessageBuilder(ProtoExtensionRegistry marker) {
        this();
    }
}
