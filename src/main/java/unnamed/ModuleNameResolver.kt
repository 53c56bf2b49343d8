/*
 * Finds the Java module name of a continuation's class through reflection, so it can load on
 * runtimes without the module API. resolveModuleInfo looks up Class.getModule,
 * Module.getDescriptor and ModuleDescriptor.name once and caches them. If any lookup throws, it
 * caches the shared fallback instead. getModuleName then invokes that chain and returns null at
 * the first null step.
 */
package unnamed

import kotlin.coroutines.Continuation

import java.lang.reflect.Method

object ModuleNameResolver {

    class ModuleMethods(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )

    @JvmField
    var cachedMethods: ModuleMethods? = null

    @JvmField
    val fallback = ModuleMethods(null, null, null)

    fun resolveModuleInfo(continuation: Continuation<*>): ModuleMethods {
        try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")

            val moduleClass = continuation.javaClass.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")

            val descriptorClass =
                continuation.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")

            val nameMethod = descriptorClass.getDeclaredMethod("name")

            return ModuleMethods(
                getModuleMethod,
                getDescriptorMethod,
                nameMethod
            ).also { cachedMethods = it }
        } catch (e: Exception) {
            return fallback.also { cachedMethods = it }
        }
    }

    fun getModuleName(continuation: Continuation<*>): String? {
        val methods = cachedMethods ?: resolveModuleInfo(continuation)

        // The identity check against fallback means that after a failed lookup, every later call
        // returns null without retrying the reflection.
        if (methods === fallback) {
            return null
        }

        val module = methods.getModuleMethod?.invoke(continuation.javaClass) ?: return null

        val descriptor = methods.getDescriptorMethod?.invoke(module) ?: return null

        // An unnamed module has a null descriptor, so its classes end the chain at the line above
        // and yield null.
        return methods.nameMethod?.invoke(descriptor) as? String
    }
}
