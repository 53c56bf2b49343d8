package unnamed

// Sink that discards everything written to it.
class NullSink : ur2 {
    override fun l(source: aj, byteCount: Long) {
        source.x(byteCount)
    }

    /**
     * flush and close do nothing because no state is held.
     */
    override fun flush() {
    }

    override fun e(): a23 {
        return a23.d
    }

    override fun close() {
    }
}
