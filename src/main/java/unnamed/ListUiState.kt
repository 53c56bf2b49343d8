/*
 * Wraps a fixed Settings2 as a SettingsProvider that always reports itself disabled.
 */
package unnamed

class ListUiState(private val list: Settings2) : SettingsProvider {
    override val isEnabled: Boolean get() {
        return false
    }

    override val settings: Settings2 get() {
        return list
    }

    override fun toString(): String {
        return super.toString()
    }
}
