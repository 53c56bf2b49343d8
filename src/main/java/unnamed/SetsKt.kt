package unnamed

import java.util.Collections
import java.util.TreeSet

/**
 * Returns a set containing only the specified element.
 */
fun <T> singletonSet(element: T): Set<T> = Collections.singleton(element)

/**
 * Duplicates collapse; without a comparator, elements must be Comparable or insertion throws
 * ClassCastException.
 */
fun <T> treeSetOf(vararg elements: T): TreeSet<T> = elements.toCollection(TreeSet<T>())
