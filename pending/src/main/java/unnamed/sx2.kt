/*
 * Continuation base holding integer p, which d() returns; toString differs when completion is
 * null.
 */
package unnamed

internal abstract class sx2(
    val p: Int,
    completion: yx<Any?>?
) : SuspendContinuation(completion), pt0<Any?> {

    public override fun d(): Int = p

    public override fun toString(): String =
        if (completion == null) ib2.d(this) else super.toString()
}
