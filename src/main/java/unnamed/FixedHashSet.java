/*
 * HashSet filled from a given set or, through of, from varargs, where duplicates collapse: of(a,
 * a, b) holds two elements.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FixedHashSet<E> extends HashSet<E> {
    public static <E> FixedHashSet<E> of(E... elems)
    {
        HashSet<E> set = new HashSet<E>(elems.length);
        Collections.addAll(set, elems);
        return new FixedHashSet<E>(set);
    }

    public FixedHashSet(Set<E> base)
    {
        super(base);
    }
}
