/*
 * A ListIterator base whose add and set always throw UnsupportedOperationException; both methods
 * are final, so a subclass cannot make the iterator mutable.
 */
package unnamed;

import java.util.ListIterator;

public abstract class ImmutableListIterator<E> extends AbstractIterator<E> implements ListIterator<E>
{
    /** Not supported. */
    @Deprecated
    @Override
    public final void add(E e)
    {
        throw new UnsupportedOperationException();
    }

    /** Not supported. */
    @Deprecated
    @Override
    public final void set(E e)
    {
        throw new UnsupportedOperationException();
    }
}
