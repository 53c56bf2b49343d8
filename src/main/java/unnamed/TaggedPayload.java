/*
 * Pairs a required owner with mutable flags, a millisecond timestamp and an untyped payload. A
 * null owner throws NullPointerException.
 */
package unnamed;

import java.util.Objects;

public final class TaggedPayload {
    public final PayloadOwner owner;
    public int flags;
    public long timestampMillis;
    public Object payload;

    public TaggedPayload(PayloadOwner owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
}
