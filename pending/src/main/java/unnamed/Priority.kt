package unnamed

import java.io.Serializable

abstract class Priority {

    abstract fun getPriority(): Int

    // Default instance that delegates to the shared platform instance.
    companion object DefaultPriority : Priority(), Serializable {

        /**
         * Resolved once when the companion initializes; getPriority always delegates to it.
         */
        private val EMPTY: Priority = oz1.a.b()

        override fun getPriority(): Int {
            return EMPTY.getPriority()
        }
    }
}
