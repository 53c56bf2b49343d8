package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Hands out the view models of an activity or fragment, optionally built by a given factory.
 */
class ModuleDefinition : ViewModelProvider {
    constructor(owner: ViewModelStoreOwner) : super(owner, ApplicationFactory)
    constructor(owner: ViewModelStoreOwner, factory: Factory) : super(owner, factory)

    /** Builds a view model with its (Application) constructor where it has one, else with none. */
    private object ApplicationFactory : Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = try {
            modelClass.getConstructor(Application::class.java).newInstance(ServiceLocator3.appContext as Application)
        } catch (e: NoSuchMethodException) {
            modelClass.getConstructor().newInstance()
        }
    }
}
