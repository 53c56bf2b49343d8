/*
 * A random-access List that can be reset, reports whether it is ready, and returns a
 * ResettableList starting from a given index.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface ResettableList extends List, RandomAccess {
    void reset();

    boolean isReady();

    ResettableList tailFrom(int index);
}
