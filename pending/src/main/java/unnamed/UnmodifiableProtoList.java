/*
 * A read-only view over a lazy string list. Reads, size and raw element access go to the delegate,
 * so changes made through the delegate show through. addRaw throws, and the AbstractList mutators
 * throw UnsupportedOperationException because they are not overridden.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class UnmodifiableProtoList extends AbstractList implements RandomAccess, LazyStringList {

    public final LazyStringList delegate;

    @Override
    public final void addRaw(ByteString byteString) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final LazyStringList getUnmodifiableView() {
        // Already unmodifiable, so it returns itself instead of wrapping again.
        return this;
    }

    @Override
    public final List getUnderlyingElements() {
        return delegate.getUnderlyingElements();
    }

    @Override
    public final Object getRaw(int index) {
        return delegate.getRaw(index);
    }

    @Override
    public final Object get(int index) {
        // The cast requires the delegate to also be a RandomAccessList; otherwise get throws
        // ClassCastException.
        return ((RandomAccessList) delegate).get(index);
    }

    @Override
    public final Iterator iterator() {
        return (Iterator)(new UnmodifiableProtoIterator(this));
    }

    @Override
    public final ListIterator listIterator(final int n) {
        return (ListIterator)(new UnmodifiableProtoListIterator(this, n));
    }

    @Override
    public final int size() {
        return delegate.size();
    }


    public UnmodifiableProtoList(LazyStringList delegate) {
        super();
        this.delegate = delegate;
    }

    public static LazyStringList unwrap(UnmodifiableProtoList obj) {
        return obj.delegate;
    }
}
