/*
 * Orders comparables descending by swapping the arguments; reversing it gives
 * NaturalOrderComparator.
 */
package unnamed

object ReverseOrderComparator : Comparator<Comparable<Any>> {
    
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        // For example, compare(1, 2) is positive, so 2 sorts first.
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator as Comparator<Comparable<Any>>
    }
}
