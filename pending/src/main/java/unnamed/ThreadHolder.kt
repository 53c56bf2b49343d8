/*
 * Dispatcher base that reports the thread it was constructed with.
 */
package unnamed

class ThreadHolder(private val thread: Thread) : CoroutineDispatcherBase()
{
    override fun getThread(): Thread = thread
}
