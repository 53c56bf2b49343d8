/*
 * Exposes kotlinx.coroutines Deferred under a local name without adding members.
 */
package unnamed

import kotlinx.coroutines.Deferred as ValueAwaitable

interface DeferredValue<T> : ValueAwaitable<T>
