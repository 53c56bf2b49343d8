/*
 * Creates a store by running every initializer whose class equals the requested one. The last
 * match's result wins, and if there is no usable result it throws IllegalArgumentException.
 */
package unnamed

class MultiViewModelFactory(vararg val initializers: ViewModelInitializer<*>): ModuleDefinition.Factory {
    override fun <T : BaseStore> create(modelClass: Class<T>, extras: Extras): T {
        var viewModel: BaseStore? = null
        initializers.map { initializer ->
            if(initializer.clazz == modelClass)
                viewModel = initializer.initializer(extras) as? BaseStore
        }
        return viewModel as? T
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
