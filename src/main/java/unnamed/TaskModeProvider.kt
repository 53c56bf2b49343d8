package unnamed

/**
 * Supplies the task mode to run with; reset returns the provider to its starting mode.
 */
interface TaskModeProvider {
    fun getTaskMode(): Int
    fun reset()
}
