/*
 * Supplies BaseRandom with the calling thread's ThreadLocalRandom, looked up again on every
 * access.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * JVM-specific implementation of [Random]
 */
internal class ThreadLocalRandomSource: BaseRandom() {
    override val random: Random get() = ThreadLocalRandom.current()
}
