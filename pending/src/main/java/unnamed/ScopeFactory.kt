/*
 * Builds a ChildScope under an optional parent key, typed as a ConfigurableComponent.
 */
package unnamed

fun create(parent: ContextKey? = null): ConfigurableComponent = ChildScope(parent)
