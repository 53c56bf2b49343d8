package unnamed

/**
 * A special case of [Error] to wrap onto higher error.
 */
internal class WrappedError(message: String?, cause: Throwable?) : Error(message, cause)
