/*
 * Lazily drops a fixed number of leading elements. Each iterator does the skipping on its first
 * hasNext or next call, and createAt folds further skips into a single count.
 */
package unnamed

/**
 * A sequence that skips the first [count] elements of [sequence].
 */
internal class LimitedSequence<T>(val sequence: LazySequence<T>, val count: Int) : LazySequence<T>, SourceFactory<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun createAt(n: Int): LazySequence<T> {
        // Skips add up: createAt(2) on a count of 3 gives one wrapper over the source that skips
        // 5. If the sum overflows to a negative value, this sequence is wrapped instead.
        val newCount = count + n
        return if (newCount < 0) LimitedSequence(this, n) else LimitedSequence(sequence, newCount)
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var remaining = count

        fun dropRemaining() {
            while (remaining > 0 && iterator.hasNext()) {
                iterator.next()
                remaining--
            }
        }

        override fun hasNext(): Boolean {
            dropRemaining()
            return iterator.hasNext()
        }

        override fun next(): T {
            dropRemaining()
            return iterator.next()
        }
    }
}
