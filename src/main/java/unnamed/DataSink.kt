package unnamed

/** Takes samples one by one; flush pushes written data out, close writes out what is left. */
interface DataSink<T> {
    fun add(data: T)
    fun flush()
    fun close()
}
