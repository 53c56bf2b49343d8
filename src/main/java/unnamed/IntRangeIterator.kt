/*
 * Iterates ints from first to last, inclusive, in increments of step, and stops once last itself
 * has been returned.
 */
package unnamed

import java.util.NoSuchElementException

class IntRangeIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
	private val last = last
	/**
	 * An empty range, e.g. first=5, last=1, step=1, starts with hasNextValue false, so the first
	 * nextInt throws.
	 */
	private var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
	private var nextValue: Int = if (hasNextValue) first else last

	override fun hasNext(): Boolean = hasNextValue

	override fun nextInt(): Int {
		val value = nextValue
		// For first=1, last=5, step=2 the values are 1, 3, 5; returning 5 clears hasNextValue.
		if (value == last) {
			if (!hasNextValue) throw NoSuchElementException()
			hasNextValue = false
		}
		else {
			nextValue += step
		}
		return value
	}
}
