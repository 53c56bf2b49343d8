package unnamed

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Hands out the view models of an activity or fragment, optionally built by a given factory.
 */
class ModuleDefinition : ViewModelProvider {
    constructor(owner: ViewModelStoreOwner) : super(owner)
    constructor(owner: ViewModelStoreOwner, factory: Factory) : super(owner, factory)
}
