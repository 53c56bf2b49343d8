/*
 * Lazily maps a source sequence through a ResultMapper: every iterator() call opens a fresh source
 * iterator, and each next() maps one element on demand.
 */
package unnamed

class TransformingSequence<T, R> constructor(
        private val sequence: Sequence<T>,
        private val transformer: ResultMapper<T, R>
) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            return transformer.map(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
