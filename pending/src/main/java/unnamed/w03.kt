package unnamed

/**
 * Coroutine context element holding per-thread state: [m0] computes a state
 * that is later handed back to [S] as the old state.
 */
interface w03<S> : dz.b {
    fun S(context: dz, oldState: S)

    /**
     * The value returned here is what a later S call receives back.
     */
    fun m0(context: dz): S
}
