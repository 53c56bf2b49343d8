/*
 * Exposes the coroutine dispatchers as static members, so Java callers reach the default, IO and
 * main-thread dispatchers without touching Dispatchers directly.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher as TaskDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher as MainThreadDispatcher

object Defaults {
    @JvmStatic
    val primaryDefault: TaskDispatcher = Dispatchers.Default
    private val secondaryDefault: TaskDispatcher = Dispatchers.Unconfined

    @JvmStatic
    val tertiaryDefault: TaskDispatcher = Dispatchers.IO

    @JvmStatic
    fun getDefaultResolver(): MainThreadDispatcher = Dispatchers.Main
}
