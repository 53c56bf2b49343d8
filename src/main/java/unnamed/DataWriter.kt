package unnamed

/**
 * A LogWriter that takes typed objects through write, with explicit flush and close.
 */
interface DataWriter<T> : LogWriter {
    fun write(obj: T)
    fun close()
    fun flush()

    /** Closes the output and deletes what was written. */
    fun discard()
}
