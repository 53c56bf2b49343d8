/*
 * Builds a Timer, naming its thread only when a name is given.
 */
package unnamed

import java.util.Timer

object TimerFactory {

    fun newTimer(name: String?, daemon: Boolean): Timer {
        return name?.run { Timer(name, daemon) } ?: Timer(daemon)
    }

}
