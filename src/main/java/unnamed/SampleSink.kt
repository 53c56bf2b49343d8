package unnamed

/** Writes batches of buffered samples to their output. */
interface SampleSink<T> {
    fun write(data: List<T>)

    /** Pushes written data to the file. */
    fun flush()

    /** Closes the output after the last batch. */
    fun finalize()
}
