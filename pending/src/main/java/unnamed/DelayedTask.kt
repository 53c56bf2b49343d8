/*
 * Adapts a Runnable into a Task stamped with its submission time and context. run always calls
 * afterTask on the context, even when the block throws.
 */
package unnamed

class DelayedTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : Task(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            this.taskContext.afterTask()
        }
    }

    override fun toString(): String {
        return "Task[" + DebugStrings.classSimpleName(block).toString() + '@' + DebugStrings.hexAddress(block)
            .toString() + ", " + this.submissionTime + ", " + this.taskContext + ']'
    }
}
