/*
 * Builds unstarted coroutines from suspending function values and unwraps their interceptors. Both
 * builders first pass the completion through CoroutineProbes. They then either let a
 * BaseContinuation block build itself, or wrap the block in a one-shot anonymous continuation
 * whose label field drives a three-state machine. The EmptyContext singleton gets a
 * RestrictedContinuation wrapper and any other context a SuspendContinuation carrying that
 * context. Nothing runs until the returned continuation is resumed.
 */
package unnamed

@Suppress("UNCHECKED_CAST", "UNUSED")
object CoroutineIntrinsics {

    /**
     * Creates a coroutine from [block] without intercepting it; [completion] is resumed when it finishes.
     */
    @JvmStatic
    fun <T> createCoroutine(
        block: (Continuation2<T>) -> Any?,
        completion: Continuation2<T>
    ): Continuation2<Unit> {
        // Everything below uses the probed completion, so the coroutine reports to whatever the
        // probe hands back rather than to the raw argument.
        val completion1 = CoroutineProbes.probeCoroutineCreated(completion)

        // A block that is already a BaseContinuation builds its own coroutine through create, so
        // no wrapper state machine is added.
        return if (block is BaseContinuation) {
            block.create(completion1)
        } else {
            val context = completion1.context
            // Identity check against the EmptyContext singleton; any other context object takes
            // the SuspendContinuation branch.
            if (context === EmptyContext) {
                object : RestrictedContinuation(completion1 as Continuation2<Any?>) {
                    var label = 0

                    /**
                     * First resume moves label from 0 to 1 and runs block with this wrapper as its
                     * continuation; if block suspends, its later resumption lands in branch 1,
                     * which hands the result out as the final value; any further call reaches the
                     * error branch.
                     */
                    override fun invokeSuspend(result: Any?): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                ResultUtils.throwOnFailure(result)
                                block(this)
                            }
                            1 -> {
                                label = 2
                                ResultUtils.throwOnFailure(result)
                                result
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            } else {
                object : SuspendContinuation(completion1 as Continuation2<Any?>, context) {
                    var label = 0

                    override fun invokeSuspend(result: Any?): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                ResultUtils.throwOnFailure(result)
                                block(this)
                            }
                            1 -> {
                                label = 2
                                ResultUtils.throwOnFailure(result)
                                result
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            }
        }
    }

    /**
     * Creates a coroutine from [block] with the given [receiver] without intercepting it;
     * [completion] is resumed when it finishes.
     */
    @JvmStatic
    fun <R, T> createCoroutineWithReceiver(
        block: (R, Continuation2<T>) -> Any?,
        receiver: R,
        completion: Continuation2<T>
    ): Continuation2<Unit> {
        // Same flow as createCoroutine, with receiver captured by the wrapper and passed to block
        // as its first argument.
        val completion1 = CoroutineProbes.probeCoroutineCreated(completion)

        return if (block is BaseContinuation) {
            block.createWithReceiver(receiver, completion1)
        } else {
            val context = completion1.context
            if (context === EmptyContext) {
                object : RestrictedContinuation(completion1 as Continuation2<Any?>) {
                    var label = 0

                    override fun invokeSuspend(result: Any?): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                ResultUtils.throwOnFailure(result)
                                block(receiver, this)
                            }
                            1 -> {
                                label = 2
                                ResultUtils.throwOnFailure(result)
                                result
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            } else {
                object : SuspendContinuation(completion1 as Continuation2<Any?>, context) {
                    var label = 0

                    override fun invokeSuspend(result: Any?): Any? =
                        when (label) {
                            0 -> {
                                label = 1
                                ResultUtils.throwOnFailure(result)
                                block(receiver, this)
                            }
                            1 -> {
                                label = 2
                                ResultUtils.throwOnFailure(result)
                                result
                            }
                            else -> error("This coroutine had already completed")
                        }
                }
            }
        }
    }

    /**
     * Returns the intercepted form of this continuation, or the continuation itself when it has none.
     */
    @JvmStatic
    fun <T> Continuation2<T>.intercepted(): Continuation2<T> =
        (this as? SuspendContinuation)?.interceptedContinuation() ?: this

}
