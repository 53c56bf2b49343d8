/*
 * Generic callback that handles an event and is given a listener for replying.
 */
package unnamed

interface EventHandler<E, L> {
    fun onEvent(event: E, responseListener: L)
}
