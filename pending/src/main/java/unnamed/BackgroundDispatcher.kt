/*
 * Sends every block to SharedScheduler with the DISPATCH task context and does not read the passed
 * context.
 */
package unnamed

object BackgroundDispatcher : TaskDispatcher() {
    override fun dispatch(context: ExecutionContext, block: Runnable) {
        SharedScheduler.dispatchWithContext(block, TaskContexts.DISPATCH, false)
    }
}
