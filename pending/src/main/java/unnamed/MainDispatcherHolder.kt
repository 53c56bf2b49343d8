/*
 * Picks the main dispatcher once, at load. Dispatchers.Main is used only when the
 * kotlinx.coroutines.main.delay flag is set, ei1.c returns false and it is a
 * DelayedMainDispatcher; otherwise DefaultMainDispatcher is used.
 */
package unnamed

internal val mainDelayEnabled = readSystemBoolean("kotlinx.coroutines.main.delay", false)

internal val mainDispatcher = createMainDispatcher()

internal fun createMainDispatcher(): DelayedMainDispatcher {
    if (!mainDelayEnabled) {
        return DefaultMainDispatcher
    }

    val main = Dispatchers.Main
    return if (!ei1.c(main) && main is DelayedMainDispatcher) main else DefaultMainDispatcher
}
