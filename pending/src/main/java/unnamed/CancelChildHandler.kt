package unnamed

/**
 * Forwards cancellation of the owning job to one child task.
 */
class CancelChildHandler(
    private val child: CancellableTask<*>
) : CancelNode() {
    override fun invoke(cause: Throwable?) {
        // Cancels the child with the cancellation cause taken from this node's job
        child.cancelByParent(child.cancellationCauseFor(ownerJob()))
    }
}
