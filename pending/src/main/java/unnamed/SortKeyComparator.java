package unnamed;

import java.util.Comparator;

/**
 * Orders {@link SortKey} objects by their primary key, then by their secondary key.
 */
public final class SortKeyComparator implements Comparator {
  @Override
  public final int compare(Object o1, Object o2) {
    SortKey s1 = (SortKey) o1;
    SortKey s2 = (SortKey) o2;
    Preconditions2.checkNotNull(s1);
    Preconditions2.checkNotNull(s2);
    // Compare the primary sort keys first
    int primary1 = s1.getPrimary();
    int primary2 = s2.getPrimary();

    // Explicit comparisons avoid int overflow from subtraction. For Integer.MIN_VALUE and 1,
    // primary1 - primary2 wraps to Integer.MAX_VALUE, a wrong positive.
    if (primary1 != primary2) {
      return (primary1 < primary2) ? -1 : 1;
    }

    // If the primary sort keys are the same, compare the secondary keys
    int secondary1 = s1.getSecondary();
    int secondary2 = s2.getSecondary();
    return (secondary1 == secondary2) ? 0 : ((secondary1 < secondary2) ? -1 : 1);
  }
}
