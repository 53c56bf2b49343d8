package unnamed

/**
 * Runs the end-of-trip parts one after another (for example the data dumper, then the sensor
 * recorder's flush): each part reports when it is done, then the next one starts. start's callback
 * gets true when every part completed, false when one of them failed.
 */
class TripLifecycle {

    /** Told by a Part when its work is done. */
    fun interface Completion {
        fun onComplete()
    }

    /** A part that performs its work and then calls Completion.onComplete. */
    interface Part {
        fun perform(listener: Completion)
    }

    /** Told by a Callback part when it has stopped. */
    fun interface Listener {
        fun onStop()
    }

    /** A part that stops (flushes its outputs) and then calls Listener.onStop. */
    interface Callback {
        fun stop(listener: Listener)
    }

    private val steps = ArrayList<(done: () -> Unit) -> Unit>()

    fun add(part: Part) {
        steps.add { done -> part.perform(Completion { done() }) }
    }

    fun add(part: Callback) {
        steps.add { done -> part.stop(Listener { done() }) }
    }

    fun start(onFinished: (Boolean) -> Unit) {
        runFrom(0, onFinished)
    }

    private fun runFrom(index: Int, onFinished: (Boolean) -> Unit) {
        if (index >= steps.size) {
            onFinished(true)
            return
        }
        try {
            steps[index] { runFrom(index + 1, onFinished) }
        } catch (e: Exception) {
            e.printStackTrace()
            onFinished(false)
        }
    }
}
