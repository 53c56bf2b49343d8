package unnamed

abstract class PriorityItem{
    abstract fun applyTo(affected: Any?): Any?
    abstract val schedule: ConsensusNode<*>?
    override fun toString(): String {
        return simpleClassName(this) +"@" + hexIdentityHash(this)
    }

    /**
     * False if either schedule is null; otherwise true only when this timeoutMillis is strictly
     * smaller.
     */
    fun hasLowerPriority(that: PriorityItem) =
        schedule?.run {
            that.schedule?.let {
                timeoutMillis < it.timeoutMillis
            } ?: false
        } ?: false
}
