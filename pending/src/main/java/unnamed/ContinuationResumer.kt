/*
 * Resumes the held continuation when invoked, failing it with the Throwable in state.a if the
 * state is rs, otherwise succeeding with the converted state.
 */
package unnamed

internal class ContinuationResumer<T>(
    @JvmField
    val continuation: wl<T>
) : g91() {

    override fun invoke(cause: Throwable?) {
        val state = v().P()
        if (state is rs) {
            continuation.resumeWith(Result.failure(state.a))
        } else {
            @Suppress("UNCHECKED_CAST") val state = j91.h(state) as T
            continuation.resumeWith(Result.success(state))
        }
    }
}
