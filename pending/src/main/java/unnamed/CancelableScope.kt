/*
 * Extends ContextKey with a CancellationException that implementations must supply.
 */
package unnamed

import java.util.concurrent.CancellationException

interface CancelableScope : ContextKey {
    val cancellationException: CancellationException
}
