/*
 * Builds the main-thread dispatcher once, when the object is first used. It gathers
 * MainDispatcherFactory instances through FastFactoryLoader or the standard ServiceLoader,
 * depending on a system property. It then asks the factory with the highest loadPriority to create
 * the dispatcher, passing it the whole list. If no factory exists or any step throws, it falls
 * back to createMissingDispatcher.
 */
package unnamed

import kotlinx.coroutines.internal.MainDispatcherFactory
import java.util.ServiceLoader

object MainDispatcherResolver {
    private val FAST_SERVICE_LOADER_ENABLED = systemProp("kotlinx.coroutines.fast.service.loader", true)

    @JvmField
    val dispatcher: MainThreadDispatcher = loadMainDispatcher()

    private fun loadMainDispatcher(): MainThreadDispatcher {
        return try {
            val factories: List<MainDispatcherFactory> = if (FAST_SERVICE_LOADER_ENABLED) {
                FastFactoryLoader.loadMainDispatcherFactories()
            } else {
                ServiceLoader.load(MainDispatcherFactory::class.java, MainDispatcherFactory::class.java.classLoader)
                    .iterator().asSequence().toList()
            }
            // Use the factory with the highest load priority
            factories.maxByOrNull { it.loadPriority }?.tryCreateDispatcher(factories)
                ?: createMissingDispatcher()
        } catch (e: Throwable) {
            // Service loader can throw an exception as well
            createMissingDispatcher(e)
        }
    }
}
