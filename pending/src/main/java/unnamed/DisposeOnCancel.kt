/*
 * Overrides a to dispose the wrapped handle, ignoring the cause.
 */
package unnamed

class DisposeOnCancel(
    private val handle: na0
) : ol() {
    override fun a(cause: Throwable?) = handle.dispose()
    override fun toString() = "DisposeOnCancel[$handle]"
}
