/*
 * Keeps the saved-state bundles of state handles across save and restore. Restored state is taken
 * once from the registry, and consumeState hands out each key's sub-bundle a single time. On save,
 * entries not yet consumed are merged with fresh state from every handle.
 */
package unnamed

import android.os.Bundle

internal class SavedStateHandlesController(private val registry: SavedStateRegistry, viewModelStoreOwner: LifecycleOwner) : SavedStateRegistry.SavedStateProvider {

    private val handlesProvider: ItemRegistry by lazy { SavedStateHandleHelper.handlesViewModel(viewModelStoreOwner) }

    // if not null, this field stores restored values that haven't been consumed yet
    private var savedState: Bundle? = null
    private var restored = false

    override fun saveState(): Bundle {
        val outState = Bundle()
        savedState?.let {
            outState.putAll(it)
        }

        for ((key, value) in handlesProvider.items) {
            val savedState = value.savedStateProvider().saveState()
            // This is a reference comparison, so a handle that returns the shared empty Bundle
            // instance is left out.
            if (savedState != Bundle.EMPTY) {
                outState.putBundle(key, savedState)
            }
        }

        // Clearing restored makes the next consumeState or restoreIfNeeded read the registry
        // again.
        restored = false
        return outState
    }

    fun consumeState(key: String): Bundle? {
        restoreIfNeeded()
        val state = savedState?.getBundle(key)

        // reset an origin Bundle
        savedState?.remove(key)

        // Once every key has been consumed, the bundle is dropped so that saveState no longer
        // copies it.
        if (savedState?.isEmpty == true) {
            savedState = null
        }
        return state
    }

    fun restoreIfNeeded() {
        if (restored) {
            return
        }

        savedState = registry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
        restored = true
        handlesProvider // init handlesProvider
    }
}
