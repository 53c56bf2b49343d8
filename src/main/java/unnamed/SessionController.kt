/*
 * Contract for a session that can be started, stopped and refreshed.
 */
package unnamed

interface SessionController {
    fun start()
    fun stop()
    fun refresh()
}
