/*
 * Process-wide dispatcher that sends every task, whether it arrives through dispatch or through
 * the Executor interface, to IoScheduler's limited-parallelism view. The parallelism comes from a
 * system property whose default is the larger of 64 and the processor count.
 */
package unnamed

import java.util.concurrent.Executor

internal object IoDispatcher : CloseableCoroutineDispatcher(), Executor {
    private val parallelDispatcher = IoScheduler.limitedParallelism(
        systemProp(
            "kotlinx.coroutines.io.parallelism",
            64.coerceAtLeast(availableProcessors()),
        ),
    )

    override fun execute(runnable: Runnable) {
        dispatch(EmptyContext, runnable)
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) =
        parallelDispatcher.dispatch(context, block)

    /**
     * Calling close always throws, so this shared instance cannot be shut down.
     */
    override fun close(): Unit = error("Cannot be invoked on Dispatchers.IO")

    override fun toString(): String = "Dispatchers.IO"
}
