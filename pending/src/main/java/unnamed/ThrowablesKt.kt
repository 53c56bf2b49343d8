package unnamed

/**
 * Adds [exception] to the exceptions suppressed by this throwable,
 * unless both are the same instance.
 *
 * @param exception an exception to be added to the suppressed exceptions
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Throwable.addSuppressed(exception: Throwable) {
    // Keeps a throwable from being added to its own suppressed list.
    if (this !== exception) {
        oz1.a.a(this, exception)
    }
}
