/*
 * Holds one shared decision in _consensus, which starts at UNDECIDED and which tryDecide replaces
 * only through a compare-and-set on CONSENSUS_UPDATER. applyTo calls decide only while no decision
 * is stored. It then passes whichever value won to onDecided and returns it, so concurrent callers
 * report the same first-stored value.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class ConsensusNode<T> : PriorityItem() {

    companion object {
        @JvmField
        val CONSENSUS_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            ConsensusNode::class.java,
            Any::class.java,
            "_consensus"
        )
    }

    @Volatile
    private var _consensus: Any? = UNDECIDED

    /**
     * Computes the decision proposed for [affected].
     */
    abstract fun decide(affected: T): Any?

    /**
     * Hook execution when agreed on a single output outcome.
     */
    abstract fun onDecided(affected: T, failure: Any?)

    override fun applyTo(affected: Any?): Any? {
        val proposal = when (val oldConsensus = _consensus) {
            // Several threads may run decide here at once; only the first result stored by
            // tryDecide counts, and the others are discarded.
            UNDECIDED -> tryDecide(decide(affected = affected as T))
            else -> oldConsensus
        }

        onDecided(affected as T, proposal)
        return proposal
    }

    fun tryDecide(decision: Any?): Any? {
        val old = _consensus
        if (old !== UNDECIDED)  // readback on fail
            return old

        // A failed compare-and-set means another caller stored its decision first, so that stored
        // value is read back and returned.
        return if (CONSENSUS_UPDATER.compareAndSet(this, UNDECIDED, decision)) {
            decision
        } else _consensus
    }

    open fun getTimeoutMillis(): Long = 0

    override fun getSchedule(): ConsensusNode<*> = this
}
