/*
 * A Throwable carrying only a message, with no cause or added state.
 */
package unnamed

class DataException(
    message: String
) : Throwable(message)
