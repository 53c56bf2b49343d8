package unnamed

/**
 * A result paired with the handler to run if the operation is cancelled.
 */
@PublishedApi
internal data class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: ResultMapper<Throwable, Unit>
)
