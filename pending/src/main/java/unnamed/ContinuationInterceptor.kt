/*
 * Declares an element keyed by its companion Key. get and minusKey resolve either that Key or an l
 * key whose a(this.key) holds, and implementers supply h and interceptContinuation.
 */
package unnamed

interface ContinuationInterceptor : dz.b {
    companion object Key : dz.c<ContinuationInterceptor>

    @Suppress("UNCHECKED_CAST")
    override operator fun <E : dz.b> get(key: dz.c<E>): E? {
        /**
         * For l keys, the result comes from key.b(this), not from this directly.
         */
        if (key is l<*>) {
            return if (key.a(this.key)) key.b(this) as? E else null
        }
        return if (Key === key) this as E else null
    }

    override fun minusKey(key: dz.c<*>): dz {
        if (key is l<*>) {
            return if (key.a(this.key) && key.b(this) != null) md0.m
            else this
        }
        return if (Key === key) md0.m else this
    }

    fun h(continuation: yx<*>)

    fun <T : Any> interceptContinuation(continuation: yx<T>): yx<T>
}
