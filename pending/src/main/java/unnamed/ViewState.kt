package unnamed

/**
 * Wraps a single SettingsProvider.State; equality follows that state.
 */
data class ViewState(val state: SettingsProvider.State)
