package unnamed

/**
 * The parent may be null, which makes this a root scope.
 */
class ChildScope(parent: ContextKey?) : ChildNode(parent) {

    // A failing child does not cancel this job.
    override fun childCancelled(cause: Throwable): Boolean = false

}
