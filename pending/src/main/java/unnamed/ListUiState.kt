package unnamed

class ListUiState(private val list: Settings2) : SettingsProvider {
    /**
     * Always reports disabled, whatever the wrapped settings hold.
     */
    override fun isEnabled(): Boolean {
        return false
    }

    override fun getSettings(): Settings2 {
        return list
    }

    override fun toString(): String {
        return super.toString()
    }
}
