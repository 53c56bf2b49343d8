/*
 * Wraps a delegate built from an idle-connection limit and a keep-alive time; the no-argument
 * constructor passes 5 and 5 minutes.
 */
package unnamed

import java.util.concurrent.TimeUnit

internal class ConnectionPool(
    val delegate: ua2
) {
    constructor(maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit) : this(
        ua2(
            lz2.h, maxIdleConnections, keepAliveDuration, timeUnit
        )
    )

    constructor() : this(5, 5, TimeUnit.MINUTES)
}
