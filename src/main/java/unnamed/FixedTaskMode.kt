/*
 * Supplies a task mode fixed at construction; reset does nothing.
 */
package unnamed

class FixedTaskMode(private val taskMode: Int) : TaskModeProvider {

    override fun getTaskMode(): Int {
        return taskMode
    }

    override fun reset() {
        // No-op
    }
}
