/*
 * Coroutine probe hooks that do nothing. Creation returns the given continuation unchanged, and
 * resume and suspend are empty.
 */
package unnamed

import kotlin.coroutines.Continuation

internal fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

internal fun probeCoroutineResumed(frame: Continuation<*>) {}

internal fun probeCoroutineSuspended(frame: Continuation<*>) {}
