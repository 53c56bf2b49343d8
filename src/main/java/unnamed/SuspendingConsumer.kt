/*
 * Declares a suspending process step on an owner and a plain consume call.
 */
package unnamed

interface SuspendingConsumer {
    suspend fun process(owner: Any)

    fun consume(arg: Any)
}
