/*
 * Presents a RawStringList as a read-only List of String. Reads, size and raw access pass through
 * to the delegate. addRaw and the remove, set and add methods of both iterators throw
 * UnsupportedOperationException, and AbstractList's own add and set throw it by default. Only a
 * reference is kept, so changes made through the delegate show through this view.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class UnmodifiableStringList extends AbstractList<String> implements RawStringList, RandomAccess {

    /**
     * Held by reference, not copied.
     */
    public final RawStringList delegate;

    public UnmodifiableStringList(RawStringList delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object getRawItem(int index) {
        return this.delegate.getRawItem(index);
    }

    @Override
    public void addRaw(com.google.protobuf.f element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String get(int index) {
        // Casts the delegate's element, so an element that is not a String raises
        // ClassCastException here.
        return (String) this.delegate.get(index);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public Iterator<String> iterator() {
        // Each call wraps a fresh delegate iterator, so that remove can be refused while traversal
        // passes through.
        return new Iterator<String>() {
            public Iterator<String> delegateIterator = UnmodifiableStringList.this.delegate.iterator();

            @Override
            public boolean hasNext() {
                return this.delegateIterator.hasNext();
            }

            @Override
            public String next() {
                return this.delegateIterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public ListIterator<String> listIterator(final int index) {
        // Starts the delegate's list iterator at the same index; navigation and index queries pass
        // through, and every mutating call throws.
        return new ListIterator<String>() {
            public ListIterator<String> delegateIterator = UnmodifiableStringList.this.delegate
                    .listIterator(index);

            @Override
            public boolean hasNext() {
                return this.delegateIterator.hasNext();
            }

            @Override
            public String next() {
                return this.delegateIterator
                        .next();
            }

            @Override
            public boolean hasPrevious() {
                return this.delegateIterator
                        .hasPrevious();
            }

            @Override
            public String previous() {
                return this.delegateIterator
                        .previous();
            }

            @Override
            public int nextIndex() {
                return this.delegateIterator
                        .nextIndex();
            }

            @Override
            public int previousIndex() {
                return this.delegateIterator
                        .previousIndex();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void set(String element) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(String element) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Already read-only, so the view is the list itself.
     */
    @Override
    public RawStringList unmodifiableView() {
        return this;
    }

    /**
     * Passes straight through to the delegate without wrapping the result.
     */
    @Override
    public List<?> asRawList() {
        return this.delegate.asRawList();
    }
}
