/*
 * Collects store initializers with their classes, then hands them all to a single
 * MultiViewModelFactory when build is called.
 */
package unnamed

import kotlin.reflect.KClass

class ModuleRegistry {
    val entries = mutableListOf<StoreInitializer<*>>()

    fun <T : BaseStore> register(clazz: KClass<T>, initializer: Extras.() -> T) {
        entries.add(StoreInitializer(clazz.java, initializer))
    }

    fun build(): ModuleDefinition.Factory = MultiViewModelFactory(*entries.toTypedArray())
}
